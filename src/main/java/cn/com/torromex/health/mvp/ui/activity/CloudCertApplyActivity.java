/*
 * Collects the two choices needed to request a cloud certificate, a CA and a validity period, and
 * then opens CloudCertStateActivity to submit them. Each choice is kept as the tag of its
 * TextView, and every later check reads the tag rather than the shown text. The presenter loads
 * the CA list in initData and reports back through getCAResult. When
 * UiConfigUtil.isCertAgreePrompt() is true, the next button opens CertAgreeActivity instead of the
 * checkbox agreement. The agreement result then comes back through onActivityResult, which
 * validates the tags again and passes the agreement body on.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CAAdapter;
import cn.com.torromex.health.adapter.StringAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.mvp.contract.ICloudCertApplyContract;
import cn.com.torromex.health.mvp.presenter.CloudCertApplyPresenter;
import cn.com.torromex.health.util.UiConfigUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudCertApplyActivity extends MVPActivity<CloudCertApplyPresenter> implements ICloudCertApplyContract.ICloudCertApplyView {

    /**
     * Its tag holds the selected CAResponse.CA and stays null until the user picks one or
     * getCAResult auto-selects the only entry; the next button and the protocol link both read it.
     */
    private TextView mTvCa;
    /**
     * Its tag holds the validity string, such as "1年", and is what gets submitted after the year
     * character is stripped.
     */
    private TextView mTvVolid;
    /**
     * Stays null until a successful getCAResult; showCADialog refuses to open while it is null or
     * empty.
     */
    private List<CAResponse.CA> mListCA;
    private CheckBox mCbProto;
    private TextView mTvProto;
    /**
     * Assigned only in onActivityResult on RESULT_OK, and its body is forwarded to the state
     * screen.
     */
    private CertAgreeResponse mResponse;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CloudCertApplyPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_apply_cloud_cert;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("我的证书");
        mTvCa = findView(R.id.apply_cloud_cert_tv_ca);
        mTvVolid = findView(R.id.apply_cloud_cert_tv_volid);
        // The checkbox row is hidden when the separate agreement screen is used, so the next
        // button only demands the checkbox in the other mode.
        findView(R.id.apply_cloud_cert_check_proto_root).setVisibility(UiConfigUtil.isCertAgreePrompt() ? View.GONE : View.VISIBLE);
        mCbProto = findView(R.id.apply_cloud_cert_check_proto);
        initProtocol();
    }

    @Override
    protected void initData() {
        mPresenter.getCA();
        // Text and tag are both preset, so the validity check passes without opening the dialog;
        // only the tag is read later.
        mTvVolid.setText("1年");
        mTvVolid.setTag("1年");
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvCa.setOnClickListener(view -> showCADialog(mListCA));
        mTvVolid.setOnClickListener(view -> showVolidDialog());
        findView(R.id.apply_cloud_cert_next).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                // Validation runs in order: CA, validity, agreement checkbox, then the ban flag,
                // so input errors are reported before the ban message.
                CAResponse.CA ca = (CAResponse.CA) mTvCa.getTag();
                if (ca == null) {
                    toast("请选择CA机构");
                    return;
                }
                String volid = (String) mTvVolid.getTag();
                if (volid == null) {
                    toast("请选择有效期");
                    return;
                }
                if (!UiConfigUtil.isCertAgreePrompt() && !mCbProto.isChecked()) {
                    toast("请同意服务协议");
                    return;
                }
                if (Config.getBanCert()) {
                    toast(getString(R.string.ban_cert));
                    return;
                }
                // Agreement mode goes through CertAgreeActivity, passing the title, the value 2,
                // the validity and the CA name; otherwise the application starts at once.
                if (UiConfigUtil.isCertAgreePrompt()) {
                    CertAgreeActivity.start(mContext, "证书新办", 2, volid, ca.getName());
                } else {
                    // The validity is reduced to its number, "1年" becomes "1", and finish() keeps
                    // back navigation from returning here.
                    CloudCertStateActivity.start(mContext, ca.getId(), volid.replace("年", ""));
                    finish();
                }


            }
        });
    }

    private void initProtocol() {
        mTvProto = findView(R.id.apply_cloud_cert_tv_proto);
        String proto = getString(R.string.cert_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(proto);
        // The cert_protocol string must contain this title, because the span starts at its index
        // and runs for the title's 14 characters.
        int start = proto.indexOf("《电子签名认证证书服务协议》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the app colour without the default underline.
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Once a CA is chosen, the link opens that CA's own agreement; before that, it
                // opens the generic certificate service protocol.
                CAResponse.CA ca = (CAResponse.CA) mTvCa.getTag();
                if (ca == null) {
                    WebActivity.start(mContext, "电子签名认证证书服务协议", ProtocolType.CERTSERVICE);
                } else {
                    WebActivity.start(mContext, "电子签名认证证书服务协议", ca);
                }

            }
        }, start, start + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(builder);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach onClick.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void getCAResult(CAResponse response) {
        if (response.isSuccess()) {
            mListCA = response.getBody();
            // The CA is selected automatically only when exactly one is returned; with several,
            // the tag stays null until the user picks one. On failure mListCA keeps its previous
            // value.
            if (mListCA != null && mListCA.size() == 1) {
                CAResponse.CA ca = mListCA.get(0);
                mTvCa.setText(ca.getName());
                mTvCa.setTag(ca);
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    private void showCADialog(List<CAResponse.CA> ca) {
        if (ca == null || ca.isEmpty()) {
            toast("CA机构为空");
            return;
        }
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window settings are applied after show(); the dialog appears at the bottom at full
        // width.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//将window的背景设置为透明即可去除默认内边距
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.findViewById(R.id.dialog_close).setOnClickListener(view -> dialog.dismiss());
        ListView mLvCa = dialogView.findViewById(R.id.dialog_list_lv);
        CAAdapter mAdapter = new CAAdapter(mContext);
        mLvCa.setAdapter(mAdapter);
        mAdapter.setData(ca);
        // Choosing an item closes the dialog and stores the whole CA object in the tag, which
        // later supplies both the id and the name.
        mAdapter.setOnItemClickListener((view, position, entity) -> {
            dialog.dismiss();
            mTvCa.setText(entity.getName());
            mTvCa.setTag(entity);
        });
        EditText mEtQueryName = dialogView.findViewById(R.id.dialog_list_et_query);
        mEtQueryName.setHint("请输入机构名称");
        mEtQueryName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-filters the adapter's list by the typed text.
                mAdapter.getFilter().filter(s);
            }
        });
    }

    /**
     * Reuses the list dialog layout with a fixed single option, "1年", and hides its search row.
     */
    private void showVolidDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//将window的背景设置为透明即可去除默认内边距
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView)dialogView.findViewById(R.id.dialog_list_title)).setText("请选择证书有效期");
        dialogView.findViewById(R.id.dialog_close).setOnClickListener(view -> dialog.dismiss());
        ListView mLvVolid = dialogView.findViewById(R.id.dialog_list_lv);
        StringAdapter mAdapter = new StringAdapter(mContext);
        mLvVolid.setAdapter(mAdapter);
        List<String> volid = new ArrayList<>();
        volid.add("1年");
        mAdapter.setData(volid);
        mAdapter.setOnItemClickListener((view, position, entity) -> {
            dialog.dismiss();
            mTvVolid.setText(entity);
            mTvVolid.setTag(entity);
        });
        dialogView.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1086: the agreement step was cancelled by the user
        if (resultCode == -1086) {
            toast("用户取消");
        } else if (resultCode == Activity.RESULT_OK) {
            // For RESULT_OK the returned Intent is expected to carry a CertAgreeResponse under
            // "response".
            mResponse = (CertAgreeResponse) data.getExtras().getSerializable("response");
            // The selections are checked again before the agreement body is forwarded, because the
            // state screen needs both the CA id and the validity.
            CAResponse.CA ca = (CAResponse.CA) mTvCa.getTag();
            if (ca == null) {
                toast("请选择CA机构");
                return;
            }
            String volid = (String) mTvVolid.getTag();
            if (volid == null) {
                toast("请选择有效期");
                return;
            }
            // Uses the four-argument start so that the state screen receives the agreement record
            // it needs after a successful application.
            CloudCertStateActivity.start(mContext, ca.getId(), volid.replace("年", ""), mResponse.getBody());
            finish();
        }
    }


}

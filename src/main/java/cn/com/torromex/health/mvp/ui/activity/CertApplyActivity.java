/*
 * Lets the user choose a CA organisation, a validity period and accept the service agreement
 * before applying for a certificate. The chosen organisation and period are kept as view tags on
 * mTvCa and mTvVolid, not in fields, and the next button, the agreement link and the two picker
 * dialogs all read or write those tags. getCAResult fills mListCA from the presenter's reply, and
 * the organisation dialog lists it. When all checks pass, the next button hands the CA id and the
 * numeric period to CertStateActivity and closes this screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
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
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.mvp.contract.ICertApplyContract;
import cn.com.torromex.health.mvp.presenter.CertApplyPresenter;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

/**
 * describe  申请证书
 **/
public class CertApplyActivity extends MVPActivity<CertApplyPresenter> implements ICertApplyContract.ICertApplyView {

    /**
     * mTvCa and mTvVolid show the chosen values as text, and their tags hold the values the next
     * button reads.
     */
    private TextView mTvCa, mTvVolid, mTvProto;
    private CheckBox mCbProto;
    /**
     * Set only by getCAResult; it stays null until a successful reply arrives, and showCADialog
     * then reports an empty list.
     */
    private List<CAResponse.CA> mListCA;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Creates the presenter that initData uses to request the CA list.
        mPresenter = new CertApplyPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_apply_cert;
    }

    @Override
    protected void initView() {
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("我的证书");

        mTvCa = findView(R.id.apply_cert_tv_ca);
        mTvVolid = findView(R.id.apply_cert_tv_volid);
        mCbProto = findView(R.id.apply_cert_check_proto);

        //服务协议
        initProtocol();
    }

    @Override
    protected void initData() {
        //获取CA机构
        mPresenter.getCA();

        // Preselects the only period showVolidDialog offers, so the period check on the next
        // button passes without opening the dialog.
        mTvVolid.setText("1年");
        mTvVolid.setTag("1年");
    }

    @Override
    protected void setListener() {
        addBackListener(false);

        //选择机构
        mTvCa.setOnClickListener(view -> showCADialog(mListCA));

        //选择期限
        mTvVolid.setOnClickListener(view -> showVolidDialog());

        //申请证书---下一步
        findView(R.id.apply_cert_next).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                // The tag is set only when a CA is picked in the dialog or auto-selected in
                // getCAResult, so null means nothing has been chosen yet.
                CAResponse.CA item = (CAResponse.CA) mTvCa.getTag();
                if (item == null) {
                    toast("请选择CA机构");
                    return;
                }
                String volid = (String) mTvVolid.getTag();
                if (volid == null) {
                    toast("请选择有效期");
                    return;
                }
                if (!mCbProto.isChecked()) {
                    toast("请同意服务协议");
                    return;
                }

                // Strips the unit from the tag before passing it on, so "1年" becomes "1".
                CertStateActivity.start(mContext, item.getId(), volid.replace("年", ""));
                // Closes this screen so that going back from the result screen does not return to
                // the filled-in form.
                CertApplyActivity.this.finish();
            }
        });
    }

    /**
     * 服务协议
     */
    private void initProtocol() {
        mTvProto = findView(R.id.apply_cert_tv_proto);
        String s = getString(R.string.cert_protocol);
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        String protocol = "《电子签名认证证书服务协议》";
        // Finds where the agreement title sits in the string resource so that only that part
        // becomes clickable.
        int proIndex = s.indexOf(protocol);
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // Opens the agreement for the selected CA if one is chosen, and otherwise opens
                // the generic certificate service agreement type.
                CAResponse.CA ca = (CAResponse.CA) mTvCa.getTag();
                if (null == ca) {
                    WebActivity.start(mContext, "电子签名认证证书服务协议", ProtocolType.CERTSERVICE);
                } else {
                    WebActivity.start(mContext, "电子签名认证证书服务协议", ca);
                }
            }
        };
        style.setSpan(protocolSpan, proIndex, proIndex + protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(style);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the title is
        // styled but does not react to taps.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void getCAResult(CAResponse response) {
        if (response.isSuccess()) {
            mListCA = response.getBody();
            // Auto-selects the organisation only when the list holds exactly one entry; with two
            // or more the user must pick one in showCADialog.
            if (mListCA != null && mListCA.size() == 1) {
                CAResponse.CA ca = mListCA.get(0);
                mTvCa.setText(ca.getName());
                mTvCa.setTag(ca);
            }
        } else {
            // On failure mListCA keeps its previous value.
            toast(response.getResult_msg());
        }
    }

    /**
     * 选择机构
     */
    private void showCADialog(List<CAResponse.CA> list) {
        if (list == null || list.isEmpty()) {
            toast("CA机构为空");
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The window's gravity, background and size are set after show() to give a full-width
        // sheet at the bottom of the screen.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.dialog_close).setOnClickListener(view12 -> dialog.dismiss());
        ListView listView = view.findViewById(R.id.dialog_list_lv);
        CAAdapter mAdapter = new CAAdapter(mContext);
        listView.setAdapter(mAdapter);
        mAdapter.setData(list);
        // Picking an item stores the whole CA object as the tag, which the next button and the
        // agreement link read later.
        mAdapter.setOnItemClickListener((view1, position, item) -> {
            dialog.dismiss();
            mTvCa.setText(item.getName());
            mTvCa.setTag(item);
        });

        EditText mEtCA = view.findViewById(R.id.dialog_list_et_query);
        mEtCA.setHint("请输入机构名称");
        mEtCA.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes an empty string when the box is cleared, and the typed text otherwise, to
                // the adapter's filter.
                if (TextUtils.isEmpty(s)) {
                    mAdapter.getFilter().filter("");
                } else {
                    mAdapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    /**
     * 选择有效期
     */
    private void showVolidDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) view.findViewById(R.id.dialog_list_title)).setText("请选择证书有效期");
        view.findViewById(R.id.dialog_close).setOnClickListener(view1 -> dialog.dismiss());
        ListView listView = view.findViewById(R.id.dialog_list_lv);
        StringAdapter mAdapter = new StringAdapter(mContext);
        listView.setAdapter(mAdapter);
        // The period list has a single fixed entry, "1年", the same value initData sets as the
        // default.
        List<String> mListVal = new ArrayList<>();
        mListVal.add("1年");
        mAdapter.setData(mListVal);
        mAdapter.setOnItemClickListener((view12, position, item) -> {
            dialog.dismiss();
            mTvVolid.setText(item);
            mTvVolid.setTag(item);
        });

        // Hides the search row of the shared list layout, which this short fixed list does not
        // use.
        view.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);

    }


}

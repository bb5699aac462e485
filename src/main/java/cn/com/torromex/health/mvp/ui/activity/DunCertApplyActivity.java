/*
 * Lets the user pick a CA and a validity period, accept the service protocol, then enter a PIN to
 * start a certificate application. initData asks the presenter for the CA list and for existing
 * cloud certificates, and the answers land in getCAResult and getCloudCertResult. The chosen CA
 * and validity live as tags on mTvCa and mTvVolid, which both the next button and doCheckPinResult
 * read back. When UiConfigUtil.isCertAgreePrompt() is true, the next button opens
 * CertAgreeActivity, and a RESULT_OK reply in onActivityResult stores the agreement before the PIN
 * keyboard appears. Otherwise the checkbox must be ticked and the keyboard opens at once. A
 * successful PIN check forwards everything to DunCertStateActivity and closes this screen.
 */
package cn.com.torromex.health.mvp.ui.activity;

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
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.mvp.contract.IDunCertApplyContract;
import cn.com.torromex.health.mvp.presenter.DunCertApplyPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DunCertApplyActivity extends MVPActivity<DunCertApplyPresenter> implements IDunCertApplyContract.IDunCertApplyView {

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_apply_dun_cert;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is assigned here because initData, the PIN listener and the protocol flow
        // all call mPresenter.
        mPresenter = new DunCertApplyPresenter(this);
    }

    /**
     * Its tag holds the selected CAResponse.CA; a null tag means no CA has been chosen yet.
     */
    private TextView mTvCa;
    /**
     * Its tag, not its text, is the validity value the checks read, for example "1年".
     */
    private TextView mTvVolid;
    private CheckBox mCbProto;
    private TextView mTvProto;


    /**
     * Stays null until getCAResult succeeds, so showCADialog rejects both null and empty lists.
     */
    private List<CAResponse.CA> mListCA;
    /**
     * Set only in onActivityResult; doCheckPinResult reads its body in the agreement-prompt
     * branch.
     */
    private CertAgreeResponse mResponse;


    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(DunCertApplyActivity.this, Color.WHITE);
        this.setTitle("我的证书");
        this.mTvCa = findView(R.id.apply_cert_tv_ca);
        this.mTvVolid = findView(R.id.apply_cert_tv_volid);
        // The checkbox row is hidden when agreement is handled by the separate CertAgreeActivity
        // flow.
        findView(R.id.apply_cert_check_proto_root).setVisibility(UiConfigUtil.isCertAgreePrompt() ? View.GONE : View.VISIBLE);
        this.mCbProto = findView(R.id.apply_cert_check_proto);
        this.initProtocol();
    }

    @Override
    protected void initData() {
        // Replies arrive in getCAResult and getCloudCertResult, which fill mListCA and
        // isCloudApplyed.
        this.mPresenter.getCA();
        this.mPresenter.getCloudCert();
        // The only offered validity is preselected, so the tag check on the next button passes
        // without opening the dialog.
        this.mTvVolid.setText("1年");
        this.mTvVolid.setTag("1年");
    }

    @Override
    protected void setListener() {
        this.addBackListener();
        this.mTvCa.setOnClickListener(v -> {
            this.showCADialog(this.mListCA);
        });

        this.mTvVolid.setOnClickListener(v -> {
            this.showVolidDialog();
        });

        this.findView(R.id.apply_cert_next).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                CAResponse.CA ca = (CAResponse.CA) mTvCa.getTag();
                if (ca == null) {
                    DunCertApplyActivity.this.toast("请选择CA机构");
                    return;
                }
                String volid = (String) mTvVolid.getTag();
                if (volid == null) {
                    DunCertApplyActivity.this.toast("请选择有效期");
                    return;
                }
                // The checkbox is enforced only when its row is visible, which matches the
                // condition used in initView.
                if (!UiConfigUtil.isCertAgreePrompt()) {
                    if (!mCbProto.isChecked()) {
                        DunCertApplyActivity.this.toast("请同意服务协议");
                        return;
                    }
                }
                // The ban check runs here and again in applyOrChangeCert, since that method is
                // also reached from onActivityResult.
                if (Config.getBanCert()) {
                    toast(getString(R.string.ban_cert));
                    return;
                }

                //此处进行协议签订判断，如果是的开始进行协议签订，否则消除协议环节
                if (UiConfigUtil.isCertAgreePrompt()) {
                    // Passes 1 when a cloud certificate already exists and 3 otherwise;
                    // isCloudApplyed stays false until getCloudCertResult succeeds, so a tap
                    // before that sends 3.
                    CertAgreeActivity.start(mContext, "证书新办", isCloudApplyed ? 1 : 3, volid, ca.getName());
                } else {
                    applyOrChangeCert();
                }
            }
        });
    }

    /**
     * Written only by getCloudCertResult.
     */
    private boolean isCloudApplyed = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code is checked before RESULT_OK; any other result code is ignored without
        // feedback.
        if (resultCode == -1086) {
            toast("用户取消");
            return;
        }
        if (resultCode == RESULT_OK) {
            // Keeps the agreement so doCheckPinResult can hand its body to DunCertStateActivity.
            mResponse = (CertAgreeResponse) data.getExtras().getSerializable("response");
            applyOrChangeCert();
        }
    }

    /**
     * 签订或者更新证书
     */
    private void applyOrChangeCert() {
        if (Config.getBanCert()) {
            toast(getString(R.string.ban_cert));
            return;
        }
        // The entered PIN goes to mPresenter.doCheckPin, whose answer comes back in
        // doCheckPinResult; closing the keyboard through finish only shows a cancel toast.
        SccaKeyBoard.create(mContext).setHidden(true).setOutSideClick(true)
                .setTitle("请输入证照证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pin) {
                        mPresenter.doCheckPin(pin);
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                    }
                }).build()
                .show();
    }

    /**
     * 初始化协议
     */
    private void initProtocol() {
        this.mTvProto = findView(R.id.apply_cert_tv_proto);
        String proto = getString(R.string.cert_protocol);
        SpannableStringBuilder style = new SpannableStringBuilder(proto);
        // The resource text must contain this exact title, because the clickable span covers
        // exactly its characters from this index.
        int index = proto.indexOf("《电子签名认证证书服务协议》");
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the app colour without an underline.
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // Opens the selected CA's own protocol when one is chosen, otherwise the generic
                // CERTSERVICE protocol.
                CAResponse.CA ca = (CAResponse.CA) mTvCa.getTag();
                if (ca == null) {
                    WebActivity.start(mContext, "电子签名认证证书服务协议", ProtocolType.CERTSERVICE);
                } else {
                    WebActivity.start(mContext, "电子签名认证证书服务协议", ca);
                }
            }
        }, index, index + "《电子签名认证证书服务协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mTvProto.setText(style);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpan.
        this.mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void getCAResult(CAResponse response) {

        if (response.isSuccess()) {
            this.mListCA = response.getBody();
            if (this.mListCA != null) {
                // A CA is auto-selected only when exactly one is returned; with three, the tag
                // stays null until the user picks one in the dialog.
                if (1 == this.mListCA.size()) {
                    CAResponse.CA ca = this.mListCA.get(0);
                    this.mTvCa.setText(ca.getName());
                    this.mTvCa.setTag(ca);
                }
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCloudCertResult(CertResponse response) {
        if (response.isSuccess()) {
            List<cn.com.torromex.health.entity.Cert> listCert = response.getBody();
            // A failed response leaves the previous value, false by default.
            isCloudApplyed = !listCert.isEmpty();
        }
    }

    @Override
    public void doCheckPinResult(BaseResponse response, String pin) {
        if (response.isSuccess()) {
            // The same checks as the next button run again here, because this runs later, after
            // the PIN round trip.
            CAResponse.CA ca = (CAResponse.CA) mTvCa.getTag();
            if (ca == null) {
                this.toast("请选择CA机构");
                return;
            }
            String volid = (String) mTvVolid.getTag();
            if (volid == null) {
                this.toast("请选择有效期");
                return;
            }
            if (UiConfigUtil.isCertAgreePrompt()) {
                // Stripping "年" turns "1年" into "1" for the request; this branch also passes the
                // agreement held in mResponse.
                DunCertStateActivity.start(mContext, ca.getId(), volid.replace("年", ""), pin, this.mResponse.getBody());
            } else {
                //此处需要直接进行跳转
                DunCertStateActivity.start(mContext, ca.getId(), volid.replace("年", ""), pin);
            }
            // Closing this form means back navigation from the state screen does not return to it.
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }


    /**
     * 弹出CA机构选择的对话框
     *
     * @param list CA机构列表
     */
    private void showCADialog(List<CAResponse.CA> list) {

        if (list == null || list.isEmpty()) {
            this.toast("CA机构为空");
            return;
        }

        View mDialogView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

        builder.setView(mDialogView);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Window settings are applied after show(): bottom-aligned, transparent background and
        // full width, so the list appears as a bottom sheet.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView mListView = mDialogView.findViewById(R.id.dialog_list_lv);

        final CAAdapter mAdapter = new CAAdapter(this.mContext);

        mListView.setAdapter(mAdapter);

        mAdapter.setData(list);

        // Picking an item closes the dialog and stores the CA as both label and tag, which the
        // next button and the protocol link then read.
        mAdapter.setOnItemClickListener((v, position, obj) -> {
            dialog.dismiss();
            this.mTvCa.setText(obj.getName());
            this.mTvCa.setTag(obj);
        });

        EditText mQueryText = mDialogView.findViewById(R.id.dialog_list_et_query);
        mQueryText.setHint("请输入机构名称");
        mQueryText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the adapter by the typed institution name.
                mAdapter.getFilter().filter(s);
            }
        });
    }

    /**
     * 选择证书有效期
     */
    private void showVolidDialog() {

        View mDialogView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

        builder.setView(mDialogView);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView mTitle = mDialogView.findViewById(R.id.dialog_list_title);
        mTitle.setText("请选择证书有效期");

        mDialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView mListView = mDialogView.findViewById(R.id.dialog_list_lv);

        final StringAdapter mAdapter = new StringAdapter(this.mContext);

        mListView.setAdapter(mAdapter);

        // Only one validity option is offered.
        List<String> list = new ArrayList<>();
        list.add("1年");

        mAdapter.setData(list);

        mAdapter.setOnItemClickListener((v, position, obj) -> {
            dialog.dismiss();
            this.mTvVolid.setText(obj);
            this.mTvVolid.setTag(obj);
        });
        View mLayoutQuery = mDialogView.findViewById(R.id.dialog_list_query_root);
        // The search row is hidden because there is nothing to filter in a single-item list.
        mLayoutQuery.setVisibility(View.GONE);
    }
}

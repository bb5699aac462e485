/*
 * Resets the certificate PIN in two stages. First the user passes a slider captcha and gets an SMS
 * code, which the server validates; then the user enters a new six-digit PIN. The presenter
 * reports each request through the view callbacks below, and these move the flow on. If device
 * certificates were loaded, a successful reset reissues the certificate before the PIN is stored.
 * With agreement prompts on and exactly one certificate, the flow first shows a warning dialog and
 * runs the agreement screen, and it updates the agreement record last; mDunCert and mCertAgree
 * carry state across these steps.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IPinResetContract;
import cn.com.torromex.health.mvp.presenter.PinResetPresenter;
import cn.com.torromex.util.ScriptUtil;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

public class PinResetActivity extends MVPActivity<PinResetPresenter> implements IPinResetContract.IPinResetView
{
    private TextView mTvPhone;
    private EditText mEtCode;
    private TextView mTvCode;
    private TextView mTvSubmit;
    private EditText mNewEtPin;
    private EditText mNewEtRePin;
    private TextView mNewTvSubmit;
    private View mNewRoot;
    private View mOldRoot;
    private CountDownTimer mDownTimer;
    /**
     * Starts empty and is replaced only by a successful, non-empty certificate response. Its size
     * decides the route: more than one blocks the reset when prompts are on, exactly one goes
     * through the dialog, and any non-empty list triggers a reissue after the reset.
     */
    private List<Cert> mDunCert = new ArrayList<>();
    /**
     * Set only in onActivityResult from the agreement screen and read when the reissue succeeds.
     */
    private CertAgreeResponse.CertAgree mCertAgree;

    @Override
    protected void beforeSetView()
    {
        super.beforeSetView();
        // Created before the view is set up so that initData and the listeners can use it.
        mPresenter = new PinResetPresenter(this);
    }

    @Override
    protected void initView()
    {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("重置证照证书密码");

        mOldRoot = findView(R.id.reset_old_root);
        mTvPhone = findView(R.id.reset_tv_phone);
        mEtCode = findView(R.id.reset_et_code);
        mTvCode = findView(R.id.reset_tv_code);
        mTvSubmit = findView(R.id.reset_tv_submit);

        mNewRoot = findView(R.id.reset_new_root);
        mNewEtPin = findView(R.id.reset_et_new_pin);
        mNewEtRePin = findView(R.id.reset_et_re_pin);
        mNewTvSubmit = findView(R.id.reset_tv_new_submit);

        // The SMS stage shows first; doValidateCodeResult hides it and reveals the new-PIN stage.
        mOldRoot.setVisibility(View.VISIBLE);
        mNewRoot.setVisibility(View.GONE);
    }

    @Override
    protected int setResouceLayoutId()
    {
        return R.layout.activity_pin_reset;
    }

    @Override
    protected void initData()
    {
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        mTvPhone.setText(String.format("请输入%s收到的短信验证码", ScriptUtil.phoneNumberD(user.getCellphone())));

        // Certificates are fetched only when mobile certificates are enabled and not banned.
        // Otherwise mDunCert stays empty, so the reset never triggers a reissue.
        if(UiConfigUtil.isMobileCert() && !Config.getBanCert()){
            mPresenter.getDunCert();
        }
    }

    @Override
    protected void setListener()
    {
        addBackListener();

        // Runs the ban and multi-certificate checks before opening a captcha dialog configured
        // with the captcha endpoints and the response fields to check.
        mTvCode.setOnClickListener(view -> {

            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }

            if (UiConfigUtil.isCertAgreePrompt() && mDunCert.size() > 1) {
                toast("您当前存在多张证书，无法进行密码重置操作。请联系管理员操作。");
                return;
            }

            VConfig vConfig = VConfig.builder()
                    .domain(Config.QRDOMAIN)
                    .async("api/sms/getCaptcha")
                    .check("api/sms/checkCaptcha")
                    .resultBodyField("body")
                    .resultOk("0")
                    .resultOkField("result_code")
                    .build();
            BlockPuzzleDialog dialog = new BlockPuzzleDialog(mContext, vConfig);
            dialog.setOnResultsListener(s -> {
                // The dialog is dismissed before the request so the SMS send happens once per
                // verified captcha.
                dialog.dismiss();
                doSendSmsCode(s);
            });
            dialog.show();
        });

        mTvSubmit.setOnClickListener(view -> {

            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }

            if (UiConfigUtil.isCertAgreePrompt() && mDunCert.size() > 1) {
                toast("您当前存在多张证书，无法进行密码重置操作。请联系管理员操作。");
                return;
            }

            String code = mEtCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                toast("验证码为空");
                return;
            }
            // The result arrives in doValidateCodeResult, which switches stages only on success.
            mPresenter.doValidateCode(code);
        });

        // Checks run in order and the first failure wins. For example, "12345" fails the length
        // check, and "123456" against "123465" fails the match check.
        mNewTvSubmit.setOnClickListener(view -> {

            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }

            String pin = mNewEtPin.getText().toString();
            String rePin = mNewEtRePin.getText().toString();

            if (TextUtils.isEmpty(pin)) {
                toast("新密码为空");
                return;
            }

            if (pin.length() != 6) {
                toast("密码位数不正确");
                return;
            }

            if (!pin.equals(rePin)) {
                toast("密码不一致");
                return;
            }

            // The code is read again from the first stage's field, which still holds the validated
            // code while it is hidden.
            String code = mEtCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                toast("验证码为空");
                return;
            }

            if (UiConfigUtil.isCertAgreePrompt() && mDunCert.size() > 1) {
                toast("您当前存在多张证书，无法进行密码重置操作。请联系管理员操作。");
                return;
            }

            // Exactly one certificate with prompts on needs the reissue warning first. Zero
            // certificates, or prompts off, resets straight away; more than one already returned
            // above.
            if (UiConfigUtil.isCertAgreePrompt() && mDunCert.size() == 1) {
                showDunCertDialog();
            } else {
                mPresenter.doResetCertPin(pin, code);
            }

        });

    }

    public void doSendSmsCode(String data) {
        // Passes the captcha result string on with the fixed first argument "8".
        mPresenter.doSendCode("8", data);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops the countdown from updating a view that belongs to a destroyed
        // activity.
        if (mDownTimer != null)
        {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    @Override
    public void doSendCodeResult(BaseResponse response)
    {
        if (response.isSuccess())
        {
            // A 60-second countdown with one-second ticks on the send button; it is kept so
            // onDestroy can cancel it.
            mDownTimer = new DownTimer(mTvCode, 60 * 1000, 1000).start();
        } else
        {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doResetPinResult(BaseResponse response, String pin)
    {
        if (response.isSuccess())
        {
            // A device certificate exists: it has to be reissued with the new PIN
            if (!mDunCert.isEmpty()) {
                // Saving the PIN and finishing are deferred to doReissueCertResult.
                mPresenter.doReissueCert(pin);
            }else{
                savePin(pin);
                toast(response.getResult_msg());
                finish();
            }
        } else
        {
            toast(response.getResult_msg());
        }
    }

    /**
     * Overwrites only the stored PINs that already have a non-empty value. If only the face PIN
     * was stored, only that key gets the new PIN.
     */
    private static void savePin(String pin) {
        if (!TextUtils.isEmpty(SPUtil.get(Config.getCertPin(), String.class))) {
            SPUtil.put(Config.getCertPin(), pin);
        }

        if (!TextUtils.isEmpty(SPUtil.get(Config.getFacePin(), String.class))) {
            SPUtil.put(Config.getFacePin(), pin);
        }

        if (!TextUtils.isEmpty(SPUtil.get(Config.getFingerPin(), String.class))) {
            SPUtil.put(Config.getFingerPin(), pin);
        }
    }

    @Override
    public void doValidateCodeResult(BaseResponse response)
    {
        if(response.isSuccess()){
            mOldRoot.setVisibility(View.GONE);
            mNewRoot.setVisibility(View.VISIBLE);
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCertResult(CertResponse response)
    {
        // A failed or empty response leaves the current list, so an earlier result is not erased.
        if (response.isSuccess() && !response.getBody().isEmpty()) {
            mDunCert = response.getBody();
        }
    }

    @Override
    public void doReissueCertResult(BaseResponse response, String pin)
    {
        // The message is shown whatever the outcome; on failure the screen stays open and nothing
        // is saved.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            savePin(pin);
            if(UiConfigUtil.isCertAgreePrompt() && mDunCert.size() == 1) {
                // Uses the two record IDs returned by the agreement screen and the single
                // certificate's username. The screen finishes later, in doUpdateAgreeResult.
                mPresenter.doUpdateAgree(mCertAgree.getDeviceRecordId(), mDunCert.get(0).getDunUsername(), mCertAgree.getCloudRecordId());
            }else{
                finish();
            }
        }
    }

    @Override
    public void doUpdateAgreeResult(BaseResponse response)
    {
        // Finishes whether or not the agreement update succeeded, because the PIN was already
        // saved.
        finish();
    }

    public void showDunCertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);

        Dialog dialog = builder.create();
        // The dialog can be closed only with its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();

        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("您忘记密码后，手机里的证书信息无法重置，只能补发新证书(原证书作废)，补发成功后将设置新的证书密码，新证书有效期不变。");

        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view1 -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {

            dialog.dismiss();
            // When this holds, the reset waits for the agreement screen and resumes in
            // onActivityResult. Otherwise it is sent directly with the current field values.
            if (UiConfigUtil.isCertAgreePrompt() && mDunCert.size() == 1) {
                CertAgreeActivity.start(mContext, "证书新办", 1, "1", mDunCert.get(0).getCaName());
            } else
            {
                String pin = mNewEtPin.getText().toString();
                String code = mEtCode.getText().toString();
                mPresenter.doResetCertPin(pin, code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The agreement screen's cancel result code; nothing is sent and the user can submit
        // again.
        if (resultCode == -1086)
        {
            toast("用户取消");
            return;
        }

        if (resultCode == RESULT_OK)
        {
            // Expects a Serializable CertAgreeResponse under the "response" extra. Its body is
            // kept for the agreement update after the reissue.
            CertAgreeResponse certAgreeResponse = (CertAgreeResponse) data.getExtras().getSerializable("response");
            mCertAgree = certAgreeResponse.getBody();
            String pin = mNewEtPin.getText().toString();
            String code = mEtCode.getText().toString();
            // The PIN and code are read again from the fields, which kept their values while the
            // agreement screen was open.
            mPresenter.doResetCertPin(pin, code);
        }
    }
}

/*
 * Drives account activation: the user enters an ID card number, a phone number, an SMS code and a
 * password twice, and must tick the protocol checkbox. Requesting a code first passes a
 * block-puzzle captcha dialog, whose result goes with the phone to ActivatePresenter.doSendCode. A
 * successful send starts a 60-second DownTimer bound to the code button. Submitting validates the
 * fields locally and calls doActivate, and the presenter answers through doSendSMSCodeResult and
 * doActivateResult.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.ActiveResponse;
import cn.com.torromex.health.mvp.contract.IActivateContract;
import cn.com.torromex.health.mvp.presenter.ActivatePresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.yc.statusbar.bar.StateAppBar;

public class ActivateActivity extends MVPActivity<ActivatePresenter> implements IActivateContract.IActivateView {
    private EditText mEtIdCard;//身份证号码
    private EditText mEtPhone;//用户手机号码
    private EditText mEtCode;//验证码
    private TextView mTvCode;//获取验证码
    private EditText mEtPwd;//密码
    private EditText mEtRePwd;//确认密码
    private TextView mTvProto;//协议提示
    private TextView mTvSubmit;//提交
    private CheckBox mCbProtocol;
    /**
     * Holds the code-button countdown so onDestroy can cancel it; it stays null until a code send
     * succeeds.
     */
    private CountDownTimer mDownTimer;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ActivatePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, -1);
        setTitle("激活");
        initProtocol();
        mEtIdCard = findView(R.id.activate_et_idcardno);
        mEtPhone = findView(R.id.activate_et_phone);
        mEtCode = findView(R.id.activate_et_code);
        mTvCode = findView(R.id.activate_tv_code);
        mEtPwd = findView(R.id.activate_et_pwd);
        mEtRePwd = findView(R.id.activate_et_repwd);
        mTvSubmit = findView(R.id.activate_tv_submit);
        mCbProtocol=findViewById(R.id.activate_check_proto);
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvCode.setOnClickListener(v -> {
            // The phone is read once here, so the number sent after the captcha is the one present
            // at the tap, even if the field is edited while the dialog is open.
            String phone = mEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                toast("手机号为空");
                return;
            }
            // The captcha dialog is configured with the app's domain, a fetch path and a check
            // path, plus the field names and the value it uses to judge a reply as successful.
            VConfig config = VConfig
                    .builder()
                    .domain(Config.DOMAIN)
                    .async("api/medical/user/getCaptcha")
                    .check("api/medical/user/checkCaptcha")
                    .resultOk("0")
                    .resultBodyField("body")
                    .resultOkField("result_code")
                    .build();

            BlockPuzzleDialog dialogSMS = new BlockPuzzleDialog(mContext, config);
            dialogSMS.setOnResultsListener(result -> {
                // The dialog is closed before the send request starts, and its result travels with
                // the captured phone to doSendCode.
                dialogSMS.dismiss();
                mPresenter.doSendCode(phone, result, 2);
            });
            dialogSMS.show();

        });

        mTvSubmit.setOnClickListener(v -> {
            doActivate();
        });
    }

    private void initProtocol() {
        mTvProto = findView(R.id.activate_tv_proto);
        String proto = getString(R.string.regist_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(proto);
        // Both bracketed titles must appear in regist_protocol: if one is missing, indexOf returns
        // -1 and setSpan throws while the view is built.
        int start = proto.indexOf("《用户服务协议》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                String title = "用户服务协议";
                ProtocolType type = ProtocolType.USERSERVICE;
                WebActivity.start(mContext, title, type);
            }
        }, start, start + "《用户服务协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int endStart = proto.indexOf("《隐私政策》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                String title = "隐私政策";
                ProtocolType type = ProtocolType.PRIVACY;
                WebActivity.start(mContext, title, type);
            }
        }, endStart, endStart + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(builder);
        // Without LinkMovementMethod the TextView does not pass touches to its ClickableSpans, so
        // neither title would respond to taps.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks run in order and stop at the first failure with a toast, so one tap shows one
     * message. The presenter is called only when every field is filled, the two passwords match
     * and the protocol box is ticked.
     */
    private void doActivate() {
        String strIdCard = mEtIdCard.getText().toString();
        String strPhone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        String strPwd = mEtPwd.getText().toString();
        String strRePwd = mEtRePwd.getText().toString();
        if (TextUtils.isEmpty(strIdCard)) {
            toast("身份证号码为空");
            return;
        }
        if (TextUtils.isEmpty(strPhone)) {
            toast("手机号码为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast("验证码为空");
            return;
        }
        if (TextUtils.isEmpty(strPwd)) {
            toast("密码为空");
            return;
        }
        if (TextUtils.isEmpty(strRePwd)) {
            toast("密码为空");
            return;
        }
        // Exact, case-sensitive comparison with no trimming: "abc" and "abc " count as different.
        if (!strPwd.equals(strRePwd)) {
            toast("密码不一样");
            return;
        }
        if (!mCbProtocol.isChecked()){
            toast("请同意服务协议");
            return;
        }
        mPresenter.doActivate(strPhone, code, strIdCard, strPwd);

    }

    @Override
    public void doSendSMSCodeResult(BaseResponse response) {
        if (response.isSuccess()) {
            // Only a successful send starts the countdown: 60 * 1000 ms in total with a 1000 ms
            // tick, which gives 60 ticks. A failed send shows the server message instead.
            mDownTimer = new DownTimer(mTvCode, 60 * 1000, 1000).start();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_activate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A CountDownTimer keeps firing after its activity is gone, so it is cancelled here and
        // the reference dropped.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    @Override
    public void doActivateResult(ActiveResponse response) {
        // The server message is shown whether or not activation succeeded.
        toast(response.getResult_msg());
        //激活成功后关闭当前页面
        if (response.isSuccess()) {
            finish();
        }
    }
}

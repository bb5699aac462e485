/*
 * Drives a password-reset screen. The code button first requires a phone number, then opens a
 * block-puzzle captcha dialog set up against Config.DOMAIN. The captcha result is passed with the
 * number to the presenter to request an SMS code. The submit button checks the phone, code and
 * both password fields locally before asking the presenter to reset the password. The presenter
 * answers through doSendCodeResult, which starts a countdown on the code button on success, and
 * doResetPwdResult, which closes the screen on success. onDestroy cancels any countdown still
 * held.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.mvp.contract.IForgetPwdContract;
import cn.com.torromex.health.mvp.presenter.ForgetPwdPresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.yc.statusbar.bar.StateAppBar;

public class ForgetPwdActivity extends MVPActivity<ForgetPwdPresenter> implements IForgetPwdContract.IForgetPwdView {

    private TextView mTvCode;
    private TextView mTvSubmit;
    private EditText mEtAccount;
    private EditText mEtCode;
    private EditText mEtPwd;
    private EditText mEtRePwd;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is built here, so it must exist before any click listener or result
        // callback reaches mPresenter.
        mPresenter = new ForgetPwdPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("重置密码");
        mTvCode = findView(R.id.login_tv_code);
        mEtAccount = findView(R.id.login_et_phone);
        mEtCode = findView(R.id.login_et_code);
        mEtPwd = findView(R.id.forget_et_pwd);
        mEtRePwd = findView(R.id.forget_et_repwd);
        mTvSubmit = findView(R.id.forget_tv_submit);
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvCode.setOnClickListener(v -> {
            // Only emptiness is checked; the number's format is left to the server.
            if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
                toast("手机号为空");
                return;
            }
            // The captcha dialog counts a response as passing when its result_code field equals
            // "0", and it reads the payload from the body field. getCaptcha and checkCaptcha are
            // paths under Config.DOMAIN.
            VConfig config = VConfig.builder()
                    .domain(Config.DOMAIN)
                    .async("api/medical/user/getCaptcha")
                    .check("api/medical/user/checkCaptcha")
                    .resultOk("0")
                    .resultBodyField("body")
                    .resultOkField("result_code")
                    .build();
            BlockPuzzleDialog dialog = new BlockPuzzleDialog(mContext, config);
            // When the puzzle is solved, the dialog is closed and its result string becomes the
            // third argument of the SMS request.
            dialog.setOnResultsListener(content -> {
                dialog.dismiss();
                doSendSmsCode(content);
            });
            dialog.show();
        });
        mTvSubmit.setOnClickListener(v -> doChangePwd());
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty phone,
     * empty code, either password empty, then mismatch. For example, "abc" and "abd" pass the
     * empty checks but fail equals and show the mismatch toast.
     */
    private void doChangePwd() {
        String account = mEtAccount.getText().toString();
        String code = mEtCode.getText().toString();
        String pwd = mEtPwd.getText().toString();
        String rePwd = mEtRePwd.getText().toString();
        if (TextUtils.isEmpty(account)) {
            toast("手机号码为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast("验证码为空");
            return;
        }
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(rePwd)) {
            toast("密码为空");
            return;
        }
        if (!pwd.equals(rePwd)) {
            toast("密码不一致");
            return;
        }
        mPresenter.doResetPwd(account, code, pwd);
    }

    private void doSendSmsCode(String content) {
        String account = mEtAccount.getText().toString();
        // The literal 3 is passed unchanged as the presenter's second argument.
        mPresenter.doSendCode(account, 3, content);
    }

    @Override
    protected void initData() {

    }

    /**
     * Held only so onDestroy can cancel the countdown.
     */
    private CountDownTimer mDownTimer;

    @Override
    public void doSendCodeResult(BaseResponse bean) {
        if (bean.isSuccess()) {
            // The timer drives mTvCode, with 60000 and 1000 handed to DownTimer.
            mDownTimer = new DownTimer(mTvCode, 60000, 1000).start();
        } else {
            toast(bean.getResult_msg());
        }
    }

    @Override
    public void doResetPwdResult(BaseResponse bean) {
        // The server message is shown on both outcomes; the loading state is cleared and the
        // screen closed only on success.
        toast(bean.getResult_msg());
        if (bean.isSuccess()) {
            dissLoading();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops the countdown from touching mTvCode after the
        // screen is gone.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
        super.onDestroy();
    }
}

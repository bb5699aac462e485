/*
 * Drives account cancellation. The screen shows the stored user's phone, the user passes a
 * block-puzzle captcha to have a code sent through the presenter, then submits that code to cancel
 * the account. Replies come back through doSendSMSCodeResult, which starts a resend countdown, and
 * doLogoutResult, which on success opens the password login screen and closes this one.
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
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.ILogoutContract;
import cn.com.torromex.health.mvp.presenter.LogoutPresenter;
import cn.com.torromex.util.ScriptUtil;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.yc.statusbar.bar.StateAppBar;

public class LogoutActivity extends MVPActivity<LogoutPresenter> implements ILogoutContract.ILogoutView {

    private TextView mTvPhone, mTvCode, mTvSubmit;
    private EditText mEtCode;
    /**
     * Holds the running resend countdown so onDestroy can cancel it.
     */
    private CountDownTimer mDownTimer;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new LogoutPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_logout;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("账户注销");
        mTvPhone = findViewById(R.id.logout_tv_phone);
        mEtCode = findViewById(R.id.logout_et_code);
        mTvCode = findViewById(R.id.logout_tv_code);
        mTvSubmit = findViewById(R.id.logout_tv_submit);
    }

    @Override
    protected void initData() {
        // Needs a USER record already stored, since getCellphone is called on it with no null
        // check.
        UserResponse.User userBean = SPUtil.get("USER", UserResponse.User.class);
        mTvPhone.setText(String.format("请输入%s收到的短信验证码", ScriptUtil.phoneNumberD(userBean.getCellphone())));
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvCode.setOnClickListener(v -> {
            // No phone is read from input here; after the puzzle the presenter gets only type 7
            // and the token.
            VConfig config = VConfig
                    .builder()
                    .domain(Config.DOMAIN)
                    .async("api/medical/user/getCaptcha")
                    .check("api/medical/user/checkCaptcha")
                    .resultOk("0")
                    .resultBodyField("body")
                    .resultOkField("result_code")
                    .build();
            BlockPuzzleDialog alert = new BlockPuzzleDialog(mContext, config);
            alert.setOnResultsListener(token -> {
                alert.dismiss();
                mPresenter.doSendSmsCode(7, token);
            });
            alert.show();
        });
        mTvSubmit.setOnClickListener(v -> {
            // An empty code is rejected locally; otherwise the presenter sends it and replies in
            // doLogoutResult.
            String smsCode = mEtCode.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                toast("验证码为空");
                return;
            }
            mPresenter.doLogout(smsCode);
        });
    }

    @Override
    public void doSendSMSCodeResult(BaseResponse response) {
        if (response.isSuccess()) {
            // Stored so onDestroy can cancel the countdown on mTvCode; on failure the server's
            // message is toasted.
            mDownTimer = new DownTimer(mTvCode, 60 * 1000, 1000).start();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doLogoutResult(BaseResponse response) {
        if (response.isSuccess()) {
            // Success returns to the password login screen and finishes this one so back does not
            // return here.
            skip(LoginActivity.class);
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown from updating mTvCode once the activity is gone and drops the
        // reference.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }
}

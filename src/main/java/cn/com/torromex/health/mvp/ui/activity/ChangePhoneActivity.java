/*
 * A two-step screen for changing the account phone number: the user first proves they own the
 * stored number with an SMS code, then enters a new number and that number's code. Each "get code"
 * button opens a block-puzzle captcha dialog. Its verification token goes to doSendSmsCode with
 * source 5 (the stored number) or 6 (the new-number field). ChangePhonePresenter makes the
 * requests and reports back through the three do...Result callbacks. A successful check swaps the
 * old-number panel for the new-number panel, and a successful change sends the user to
 * LoginActivity. One CountDownTimer field is shared by both code buttons.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IChangePhoneContract;
import cn.com.torromex.health.mvp.presenter.ChangePhonePresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.ScriptUtil;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.yc.statusbar.bar.StateAppBar;

public class ChangePhoneActivity extends MVPActivity<ChangePhonePresenter> implements IChangePhoneContract.IChangePhoneView {

    private TextView mTvPhone, mTvCode, mTvSubmit;
    private EditText mEtCode;
    private View mOldRoot;

    private View mNewRoot;
    private EditText mNewEtPhone, mNewEtCode;
    private TextView mNewTvCode, mNewTvSubmit;

    /**
     * Only one countdown exists at a time: starting a new one cancels the running one, and
     * onDestroy cancels it too.
     */
    private CountDownTimer mDownTimer;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter gets this activity as its view and answers through the do...Result methods
        // below.
        mPresenter = new ChangePhonePresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);

        setTitle("修改手机号");

        mOldRoot = findView(R.id.change_old_root);
        mTvPhone = findView(R.id.change_tv_phone);
        mEtCode = findView(R.id.change_et_code);
        mTvCode = findView(R.id.change_tv_code);
        mTvSubmit = findView(R.id.change_tv_submit);

        mNewRoot = findView(R.id.change_new_root);
        mNewEtPhone = findView(R.id.change_et_new_phone);
        mNewEtCode = findView(R.id.change_et_new_code);
        mNewTvCode = findView(R.id.change_tv_new_code);
        mNewTvSubmit = findView(R.id.change_tv_new_submit);

        // The screen always starts on the old-number step; only a successful doCheckPhoneResult
        // reveals the new-number panel.
        mOldRoot.setVisibility(View.VISIBLE);
        mNewRoot.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The user saved under the "USER" key supplies the current number, passed through
        // ScriptUtil.phoneNumberD before it is shown in the prompt.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        mTvPhone.setText(String.format("请输入%s收到的短信验证码", ScriptUtil.phoneNumberD(user.getCellphone())));
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvCode.setOnClickListener(v -> {
            // Captcha endpoints are relative to Config.DOMAIN; a response counts as OK when its
            // result_code field equals "0", with the payload in "body".
            VConfig config = VConfig.builder().domain(Config.DOMAIN)
                    .async("api/medical/user/getCaptcha")
                    .check("api/medical/user/checkCaptcha")
                    .resultOk("0").resultBodyField("body").resultOkField("result_code")
                    .build();

            BlockPuzzleDialog dialog = new BlockPuzzleDialog(mContext, config);
            dialog.setOnResultsListener(captchaVerification -> {
                dialog.dismiss();
                // Source 5 makes doSendSmsCode send to the stored current number rather than to
                // anything typed.
                doSendSmsCode(captchaVerification, 5);
            });
            dialog.show();
        });
        mTvSubmit.setOnClickListener(v -> checkPhone());


        // The captcha setup is the same as for the old-number button, but source 6 reads the
        // number from the new-phone field when the captcha passes.
        mNewTvCode.setOnClickListener(v -> {
            VConfig config = VConfig.builder().domain(Config.DOMAIN)
                    .async("api/medical/user/getCaptcha")
                    .check("api/medical/user/checkCaptcha")
                    .resultOk("0").resultBodyField("body").resultOkField("result_code")
                    .build();

            BlockPuzzleDialog dialog = new BlockPuzzleDialog(mContext, config);
            dialog.setOnResultsListener(captchaVerification -> {
                dialog.dismiss();
                doSendSmsCode(captchaVerification, 6);
            });
            dialog.show();
        });
        mNewTvSubmit.setOnClickListener(v -> changePhone());
    }

    //发送验证码，5：确认原手机 6：确认新手机
    public void doSendSmsCode(String verification, int resouce) {
        // The source picks the number: 5 reads the stored user, 6 reads the new-phone field, and
        // any other value leaves it empty so the empty check below toasts and stops.
        String mobilePhone = "";
        if (resouce == 5) {
            UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
            mobilePhone = user.getCellphone();
        } else if (resouce == 6) {
            mobilePhone = mNewEtPhone.getText().toString();
        }
        if (TextUtils.isEmpty(mobilePhone)) {
            toast("手机号为空");
            return;
        }
        // The result comes back in doSendSMSCodeResult with the same source, which chooses the
        // button that counts down.
        mPresenter.doSendSmsCode(mobilePhone, resouce, verification);
    }

    //验证手机
    private void checkPhone() {
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast("验证码为空");
            return;
        }

        // Only the code is sent; the outcome arrives in doCheckPhoneResult.
        mPresenter.doCheckPhone(code);
    }

    //修改手机
    private void changePhone() {
        String phone = mNewEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("手机号为空");
            return;
        }

        String code = mNewEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast("验证码为空");
            return;
        }

        // Both fields only have to be non-empty; the phone format is not checked here.
        mPresenter.doChangePhone(phone, code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown when the screen goes away and drops the reference.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    @Override
    public void doCheckPhoneResult(BaseResponse baseResponse) {
        if (baseResponse.isSuccess()) {
            mOldRoot.setVisibility(View.GONE);
            mNewRoot.setVisibility(View.VISIBLE);
        } else {
            toast(baseResponse.getResult_msg());
        }
    }

    @Override
    public void doChangePhoneResult(BaseResponse baseResponse) {
        // The server message is toasted on both success and failure; only success leaves for
        // LoginActivity.
        toast(baseResponse.getResult_msg());
        if (baseResponse.isSuccess()) {
            skip(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void doSendSMSCodeResult(BaseResponse baseResponse, int resouce) {
        if (baseResponse.isSuccess()) {
            // The previous timer is cancelled first so two countdowns never run at once. 1000 * 60
            // * 1 = 60000 ms at 1000 ms per tick gives 60 one-second ticks on the button that
            // asked for the code.
            if (mDownTimer != null) mDownTimer.cancel();
            if (resouce == 5) {
                mDownTimer = new DownTimer(mTvCode, 1000 * 60 * 1, 1000).start();
            } else if (resouce == 6) {
                mDownTimer = new DownTimer(mNewTvCode, 1000 * 60 * 1, 1000).start();
            }
        } else {
            toast(baseResponse.getResult_msg());
        }
    }
}

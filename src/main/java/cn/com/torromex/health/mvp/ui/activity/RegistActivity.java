/*
 * Registers a new account from a phone number, an SMS code and a password typed twice. Tapping the
 * code button first shows a block-puzzle check; its result goes with the phone number to the
 * presenter, and a successful send starts a countdown on the button. Tapping register checks each
 * field and the agreement box before calling the presenter. The presenter answers through
 * doSendSMSCodeResult and doRegistResult; on success the returned token is saved and the user
 * moves on to RealNameActivity.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.IRegistContract;
import cn.com.torromex.health.mvp.presenter.RegistPresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.yc.statusbar.bar.StateAppBar;

/**
 * 注册
 */
public class RegistActivity extends MVPActivity<RegistPresenter> implements IRegistContract.IRegistView {

    private TextView mTvCode;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPwd;
    private EditText mEtRePwd;
    private TextView mTvRegist;
    /**
     * Holds the running countdown so onDestroy can cancel it; it stays null until a code has been
     * sent successfully.
     */
    private CountDownTimer mDownTimer;
    private TextView mTvProto;
    private CheckBox mCbProtocol;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is created here, before the layout is set, so it exists before any
        // listener can call it.
        mPresenter = new RegistPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, -1);
        setTitle("注册");
        // The protocol text is built first; it looks up its own view, so it does not depend on the
        // finds below.
        initProtocol();
        mTvCode = findView(R.id.login_tv_code);
        mEtPhone = findView(R.id.login_et_phone);
        mEtCode = findView(R.id.login_et_code);
        mEtPwd = findView(R.id.regist_et_pwd);
        mEtRePwd = findView(R.id.regist_et_repwd);
        mTvRegist = findView(R.id.regist_tv_regist);
        mCbProtocol = findViewById(R.id.regist_check_proto);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
        /* 验证码 */
        mTvCode.setOnClickListener(v -> {
            String phone = mEtPhone.getText().toString();
            // The phone number is checked before the puzzle appears, because the number is
            // captured now and sent once the puzzle is solved.
            if (TextUtils.isEmpty(phone)) {
                toast("手机号为空");
                return;
            }
            VConfig config = VConfig.builder()
                    .domain(Config.DOMAIN)
                    .async("api/medical/user/getCaptcha")
                    .check("api/medical/user/checkCaptcha")
                    .resultOk("0")
                    .resultBodyField("body")
                    .resultOkField("result_code")
                    .build();
            BlockPuzzleDialog dialog = new BlockPuzzleDialog(mContext, config);
            // On a solved puzzle the dialog is closed and its result is sent with the phone number
            // captured above, using type 1, to request the SMS code.
            dialog.setOnResultsListener(result -> {
                dialog.dismiss();
                mPresenter.doSendCode(phone, result, 1);
            });
            dialog.show();
        });
        /* 注册 */
        mTvRegist.setOnClickListener(v -> doRegist());
    }

    private void initProtocol() {
        mTvProto = findView(R.id.regist_tv_proto);
        String str = getString(R.string.regist_protocol);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);

        // Each span covers the whole bracketed title, brackets included: this title has 8
        // characters, so a match at index 10 gives the span 10 to 18, end exclusive. The ranges
        // below use 6 and 14 in the same way.
        int userService = str.indexOf("《用户服务协议》");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "用户服务协议", ProtocolType.USERSERVICE);
            }
        }, userService, userService + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacy = str.indexOf("《隐私政策》");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        }, privacy, privacy + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int cert = str.indexOf("《电子签名认证证书服务协议》");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebActivity.start(mContext, "电子签名认证证书服务协议", ProtocolType.CERTSERVICE);
            }
        }, cert, cert + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvProto.setText(stringBuilder);
        // Without LinkMovementMethod the ClickableSpans draw in the link colour but do not react
        // to taps.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void doRegist() {
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        String pwd = mEtPwd.getText().toString();
        String rePwd = mEtRePwd.getText().toString();
        // The checks run in order and stop at the first failure, so only one message is shown; a
        // mismatched retyped password is reported only once both fields are filled.
        if (TextUtils.isEmpty(phone)) {
            toast("手机号码为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast("验证码为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast("密码为空");
            return;
        }
        if (TextUtils.isEmpty(rePwd)) {
            toast("密码为空");
            return;
        }
        if (!pwd.equals(rePwd)) {
            toast("密码不一样");
            return;
        }
        if (!mCbProtocol.isChecked()) {
            toast("请同意服务协议");
            return;
        }
        // The retyped password is used only for the equality check; only the first password is
        // sent.
        mPresenter.doRegist(phone, code, pwd);
    }

    @Override
    public void doSendSMSCodeResult(BaseResponse response) {
        if (response.isSuccess()) {
            // The countdown runs for 60000 ms in 1000 ms steps, about 60 ticks, on the code
            // button; a failed send shows the server message and starts nothing.
            mDownTimer = new DownTimer(mTvCode, 60000, 1000).start();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doRegistResult(LoginResponse response) {
        if (response.isSuccess()) {
            // The token is stored under "AUTHORIZATION" before leaving, and finish() removes this
            // page so Back does not return to registration.
            SPUtil.put("AUTHORIZATION", response.getBody().getToken());
            skip(RealNameActivity.class);
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so it stops updating mTvCode once the activity is gone.
        if (null != mDownTimer) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_regist;
    }
}

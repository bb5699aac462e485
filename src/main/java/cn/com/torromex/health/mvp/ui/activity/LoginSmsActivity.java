/*
 * Drives the SMS-code login screen. The user enters a phone number and passes a block-puzzle
 * captcha to have a code sent through the presenter, then submits the phone and code; the
 * presenter reports back through doSendSMSCodeResult and doSmsLoginResult. Until the stored
 * IS_FIRST flag reads false, each touch on the screen is consumed and a consent dialog is shown,
 * and confirming it clears the flag before crash reporting and logging start. On each resume a
 * face or fingerprint shortcut appears when a biometric pin and a complete nonce are stored.
 * Repeated header taps open a server list that rewrites Config.DOMAIN and the Retrofit domain,
 * which later captcha and API calls use.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.ServerAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.entity.Server;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.ILoginSmsContract;
import cn.com.torromex.health.mvp.presenter.LoginSmsPresenter;
import cn.com.torromex.health.util.MultiClickDetector;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginSmsActivity extends MVPActivity<LoginSmsPresenter> implements ILoginSmsContract.ILoginSmsView {

    private CheckBox mCbProto;
    private TextView mTvProto;
    /**
     * Kept so showServerDialog can return early while a server dialog is already up instead of
     * stacking a second one.
     */
    private Dialog mServerDialog;
    /**
     * Kept so showFirstDialog, which dispatchTouchEvent calls on each touch event, opens the
     * consent dialog only once while it is showing.
     */
    private Dialog mFirstDialog;
    private EditText mEtPhone, mEtCode;
    private TextView mTvCode;
    /**
     * One detector is shared by all header taps so it can count across clicks; the server dialog
     * opens only when detectClick reports true.
     */
    private MultiClickDetector multiClickDetector = new MultiClickDetector(5);
    private View mOthers, mFace, mFinger;
    /**
     * Holds the running resend countdown so onDestroy can cancel it; it is replaced on each
     * successful send.
     */
    private CountDownTimer mDownTimer;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new LoginSmsPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_login_sms;
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);
        mCbProto = findView(R.id.sms_check_proto);
        mTvCode = findView(R.id.sms_tv_code);
        mEtPhone = findView(R.id.sms_et_phone);
        mEtCode = findView(R.id.sms_et_code);
        initProtocol();
        mOthers = findView(R.id.login_sms_others);
        mFace = findView(R.id.login_img_face);
        mFinger = findView(R.id.login_img_finger);
    }

    @Override
    protected void initData() {
        // Shows consent right away on a first launch; dispatchTouchEvent also reopens it on any
        // later touch while the flag still reads as first login.
        if (isFirstLogin()) {
            showFirstDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            String facePin = SPUtil.get(Config.getFacePin(), String.class);
            String fingerPin = SPUtil.get(Config.getFingerPin(), String.class);
            BiometricNonce biometricNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
            // All three views start hidden on each resume, so a pin or nonce removed since the
            // last visit hides its shortcut again.
            mOthers.setVisibility(View.GONE);
            mFace.setVisibility(View.GONE);
            mFinger.setVisibility(View.GONE);
            // Face wins over fingerprint, so at most one shortcut shows; the finger branch
            // succeeds only when the face pin is empty, since both branches need biometric sign-in
            // enabled and a stored nonce whose nonce and phone are both non-empty.
            if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(facePin) && biometricNonce != null
                    && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone())) {
                mOthers.setVisibility(View.VISIBLE);
                mFace.setVisibility(View.VISIBLE);
            } else if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(fingerPin) && biometricNonce != null
                    && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone())) {
                mOthers.setVisibility(View.VISIBLE);
                mFinger.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        mTvCode.setOnClickListener(v -> {
            // The phone is read at tap time and captured by the puzzle callback, so editing the
            // field while the puzzle is open does not change the number the code goes to.
            String phone = mEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                toast("手机号为空");
                return;
            }
            // Config.DOMAIN is read on each tap, so a server picked in the server dialog also
            // applies to the captcha endpoints.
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
            // A code is requested only after the puzzle yields a token; the dialog is dismissed,
            // then the presenter gets phone, token and type 3, and its reply lands in
            // doSendSMSCodeResult.
            alert.setOnResultsListener(token -> {
                alert.dismiss();
                mPresenter.doSendCode(phone, token, 3);
            });
            alert.show();
        });
        findView(R.id.sms_tv_login).setOnClickListener(v -> {
            // Checks run in order phone, code, agreement box; only the first failure is toasted
            // and nothing is sent.
            String phone = mEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                toast("手机号为空");
                return;
            }
            String smsCode = mEtCode.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                toast("验证码为空");
                return;
            }
            if (!mCbProto.isChecked()) {
                toast("请同意服务协议");
                return;
            }
            // The presenter's reply arrives in doSmsLoginResult.
            mPresenter.doSmsLogin(phone, smsCode);
        });
        findView(R.id.sms_tv_pwd).setOnClickListener(v -> {
            skip(LoginActivity.class);
        });
        findView(R.id.sms_tv_activate).setOnClickListener(v -> {
            skip(ActivateActivity.class);
        });
        // repeated taps on the header open the server switcher
        findView(R.id.sms_header_root).setOnClickListener(v -> {
            if (multiClickDetector.detectClick()) {
                showServerDialog();
            }
        });
        mFace.setOnClickListener(v -> {
            skip(FaceLoginActivity.class);
        });
        mFinger.setOnClickListener(v -> {
            skip(FingerLoginActivity.class);
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event so no view on the screen receives it; showFirstDialog
        // returns early if the dialog is already up, so a stream of move events opens only one.
        if (isFirstLogin()) {
            showFirstDialog();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initProtocol() {
        mTvProto = findView(R.id.sms_tv_proto);
        String protocol = getString(R.string.login_protocol);
        SpannableStringBuilder style = new SpannableStringBuilder(protocol);
        String start = "《用户服务协议》";
        String privacy = "《隐私政策》";

        // login_protocol must contain both titles, because indexOf returns -1 otherwise and
        // setSpan rejects a negative start.
        int startIndex = protocol.indexOf(start);
        ClickableSpan startSpan = new ClickableSpan() {
            // Draws the link in the app colour with no underline instead of the default link
            // style.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "用户服务协议", ProtocolType.USERSERVICE);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link; if the
        // 8-character title starts at index 10, the span covers 10 up to 18.
        style.setSpan(startSpan, startIndex, startIndex + start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyIndex = protocol.indexOf(privacy);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        };
        style.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(style);
        // LinkMovementMethod routes taps to the spans' onClick; without it the titles are coloured
        // but not clickable.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void doSendSMSCodeResult(BaseResponse response) {
        if (response.isSuccess()) {
            // The timer is stored so onDestroy can cancel it; on failure the server's message is
            // toasted instead.
            mDownTimer = new DownTimer(mTvCode, 60 * 1000, 1000).start();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doSmsLoginResult(LoginResponse response) {
        if (response.isSuccess()) {
            // Origin "1" saves the token under AUTHORIZATION, opens the main screen and finishes
            // this one; any other origin passes the token to HospitalActivity without saving it
            // here and leaves this screen in the back stack.
            if ("1".equals(response.getBody().getOrigin())) {
                SPUtil.put("AUTHORIZATION", response.getBody().getToken());
                skip(MainActivity.class);
                finish();
            } else {
                HospitalActivity.start(mContext, response.getBody().getToken());
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public int onPressBack() {
        return 1;
    }

    public boolean isFirstLogin() {
        // If reading or unboxing the stored flag throws, the consent dialog is shown and first
        // login is assumed.
        try {
            boolean isFirst = SPUtil.get("IS_FIRST", Boolean.class);
            return isFirst;
        } catch (Exception e) {
            showFirstDialog();
            return true;
        }
    }

    public void showFirstDialog() {
        // Returns early while the dialog is showing; once dismissed, a new dialog is built on the
        // next call.
        if (mFirstDialog != null && mFirstDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_first_login, null, false);
        builder.setView(view);
        mFirstDialog = builder.create();
        // Neither an outside tap nor back closes it; only the two buttons do.
        mFirstDialog.setCanceledOnTouchOutside(false);
        mFirstDialog.setCancelable(false);
        mFirstDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mFirstDialog.show();
        initFirstLoginProtocol(view.findViewById(R.id.dialog_tv_content));
        // Cancel only dismisses, leaving IS_FIRST unchanged, so the next touch on the screen opens
        // the dialog again.
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            mFirstDialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mFirstDialog.dismiss();
            // The flag is written before crash reporting and logging start, so both begin only
            // after the user agrees, and isFirstLogin returns false from then on.
            SPUtil.put("IS_FIRST", false);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            LogUtils.initLog();
        });
    }

    private void initFirstLoginProtocol(TextView textView) {
        // first_protocol must contain the service, privacy and third-party titles, for the same
        // indexOf reason as in initProtocol.
        String protocol = getString(R.string.first_protocol);
        SpannableStringBuilder style = new SpannableStringBuilder(protocol);
        String start = "《用户服务协议》";
        String privacy = "《隐私政策》";

        int startIndex = protocol.indexOf(start);
        ClickableSpan startSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "用户服务协议", ProtocolType.USERSERVICE);
            }
        };
        style.setSpan(startSpan, startIndex, startIndex + start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyIndex = protocol.indexOf(privacy);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        };
        style.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The privacy title is linked at both its first and last occurrence; if it occurs at 20
        // and 95 the spans cover 20–26 and 95–101, and if it occurs once both spans cover the same
        // range.
        int privacyLast = protocol.lastIndexOf(privacy);
        ClickableSpan privacySpanLast = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        };
        style.setSpan(privacySpanLast, privacyLast, privacyLast + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String third = "《第三方SDK及cookie说明》";
        int thirdIndex = protocol.indexOf(third);
        ClickableSpan thirdSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "第三方SDK及cookie说明", ProtocolType.THIRDSDK);
            }
        };
        style.setSpan(thirdSpan, thirdIndex, thirdIndex + third.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // As in initProtocol, the movement method is what makes the spans respond to taps.
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating mTvCode after the activity is destroyed,
        // and the reference is dropped.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    private void showServerDialog() {
        if (mServerDialog != null && mServerDialog.isShowing()) return;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_server, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        mServerDialog = builder.create();
        // An outside tap does not close it; only the close icon or picking an entry does.
        mServerDialog.setCanceledOnTouchOutside(false);
        mServerDialog.show();
        // Window changes follow show(); the transparent background leaves only the inflated
        // layout's own drawing visible.
        Objects.requireNonNull(mServerDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Width is screen width less 32dp; with dip2px(32) giving 96 px on a 1080 px screen, the
        // dialog is 984 px wide, centred below with 48 px each side.
        double v = (DimenUtil.getWidth() - DimenUtil.dip2px(32));
        mServerDialog.getWindow().setLayout((int) v, WindowManager.LayoutParams.WRAP_CONTENT);
        mServerDialog.getWindow().setGravity(Gravity.CENTER);
        ListView lvServer = view.findViewById(R.id.dialog_server_lv);
        ServerAdapter serverAdapter = new ServerAdapter(mContext);
        lvServer.setAdapter(serverAdapter);
        serverAdapter.setData(getPath());
        // Picking an entry sets both Config.DOMAIN, read by the captcha config on each tap, and
        // the Retrofit domain used for API calls; nothing is saved to storage here.
        serverAdapter.setOnItemClickListener((view1, position, data) -> {
            mServerDialog.dismiss();
            Config.DOMAIN = data.getPath();
            RetrofitUtils.changeDomain(Config.DOMAIN);
        });
        view.findViewById(R.id.dialog_img_close).setOnClickListener(view2 -> {
            mServerDialog.dismiss();
        });
    }

    /**
     * Builds a fresh fixed list in display order on each call; each entry's path becomes the
     * domain when it is chosen.
     */
    public List<Server> getPath() {
        List<Server> paths = new ArrayList<>();
        paths.add(Server.builder().name("50").path("http://172.18.89.50:15000/").build());
        paths.add(Server.builder().name("QA").path("http://test-api.example:9681/").build());
        paths.add(Server.builder().name("QA https").path("https://test-api.example:9699/").build());
        paths.add(Server.builder().name("正式版").path("https://prod-api.example:8093/").build());
        return paths;
    }
}

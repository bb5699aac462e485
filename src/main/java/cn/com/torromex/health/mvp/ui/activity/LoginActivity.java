/*
 * Password login screen. onResume decides whether to offer a face or fingerprint shortcut, based
 * on stored pins and a stored nonce. The login button checks the inputs and the agreement box,
 * then passes the account and an SM4-encrypted password to LoginPresenter. doPwdLoginResult opens
 * HospitalActivity with the returned token. Repeated taps on the header open a dialog listing
 * fixed servers, and picking one changes the shared base domain. initProtocol turns two titles in
 * the agreement sentence into links.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.ServerAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.entity.Server;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.ILoginContract;
import cn.com.torromex.health.mvp.presenter.LoginPresenter;
import cn.com.torromex.health.util.MultiClickDetector;
import cn.com.torromex.health.util.UiConfigUtil;
import com.quatetix.engine.sm.SM4Utils;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 功能描述：登录
 */
public class LoginActivity extends MVPActivity<LoginPresenter> implements ILoginContract.ILoginView {

    private EditText mEtAccount;
    private EditText mEtPwd;
    private TextView mTvActivate;
    private TextView mTvForget;
    private TextView mTvLogin;
    private CheckBox mCbProto;
    private TextView mTvProto;

    private View mOthers;
    private View mFace;
    private View mFinger;

    private Dialog mServerDialog;
    /**
     * The count 5 is handed to MultiClickDetector. Its detectClick result alone decides when the
     * server dialog appears.
     */
    private MultiClickDetector multiClickDetector = new MultiClickDetector(5);//重复点击打开线路配置

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new LoginPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);

        mEtAccount = findView(R.id.login_et_account);
        mEtPwd = findView(R.id.login_et_pwd);
        mTvLogin = findView(R.id.login_tv_login);
        mTvActivate = findView(R.id.login_tv_activate);
        mTvForget = findView(R.id.login_tv_forgetpwd);
        mCbProto = findView(R.id.login_check_proto);
        initProtocol();

        /*人脸、指纹*/
        mOthers = findView(R.id.login_others);
        mFace = findView(R.id.login_img_face);
        mFinger = findView(R.id.login_img_finger);
    }

    @Override
    protected void onResume() {
        // This runs on every return to the screen, so the shortcut reflects biometric settings
        // changed elsewhere. All three views are first hidden, then at most one option is shown.
        // Face wins when both pins are stored. Both options need the biometric flag plus a stored
        // nonce with a non-empty nonce and phone. If reading preferences throws, the views keep
        // their previous visibility.
        super.onResume();
        try {
            String faceString = SPUtil.get(Config.getFacePin(), String.class);
            String fingerString = SPUtil.get(Config.getFingerPin(), String.class);
            BiometricNonce bmn = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
            mOthers.setVisibility(View.GONE);
            mFace.setVisibility(View.GONE);
            mFinger.setVisibility(View.GONE);
            if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(faceString) && bmn != null && !TextUtils.isEmpty(bmn.getNonce())
                    && !TextUtils.isEmpty(bmn.getPhone())) {
                mOthers.setVisibility(View.VISIBLE);
                mFace.setVisibility(View.VISIBLE);
            } else if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(fingerString) && bmn != null && !TextUtils.isEmpty(bmn.getNonce())
                    && !TextUtils.isEmpty(bmn.getPhone())) {
                mOthers.setVisibility(View.VISIBLE);
                mFinger.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        findView(R.id.login_tv_sms).setOnClickListener(view -> skip(LoginSmsActivity.class));
        mTvActivate.setOnClickListener(view -> skip(ActivateActivity.class));
        mTvForget.setOnClickListener(view -> skip(ForgetPwdActivity.class));
        mTvLogin.setOnClickListener(view -> {
            String account = mEtAccount.getText().toString();
            String pwd = mEtPwd.getText().toString();
            // The checks run in order: account, then password, then the agreement box. Only the
            // first failing check shows a toast.
            if (TextUtils.isEmpty(account)) {
                toast("用户名为空");
            } else if (TextUtils.isEmpty(pwd)) {
                toast("密码为空");
            } else if (!mCbProto.isChecked()) {
                toast("请同意用户协议");
            } else {
                // The password is encrypted with a new SM4Utils in CBC mode before it leaves the
                // activity. The account is sent as typed.
                mPresenter.doPwdLogin(account, new SM4Utils().encryptData_CBC(pwd));
            }
        });

        findView(R.id.header_root).setOnClickListener(view -> {
            // Each tap on header_root is fed to the detector, and the server dialog opens only
            // when it returns true.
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

    private void showServerDialog() {
        // This stops a second dialog from stacking while one is already showing.
        if (mServerDialog != null && mServerDialog.isShowing())
            return;

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_server, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        mServerDialog = builder.create();
        mServerDialog.setCanceledOnTouchOutside(false);
        // The dialog must be shown before its window is adjusted. The background is made
        // transparent, and the width is set to the screen width minus DimenUtil.dip2px(32),
        // centred.
        mServerDialog.show();
        Objects.requireNonNull(mServerDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        double width = DimenUtil.getWidth() - DimenUtil.dip2px(32);
        mServerDialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mServerDialog.getWindow().setGravity(Gravity.CENTER);

        ListView listView = dialogView.findViewById(R.id.dialog_server_lv);
        ServerAdapter serverAdapter = new ServerAdapter(mContext);
        listView.setAdapter(serverAdapter);
        serverAdapter.setData(getPath());
        // Choosing an entry dismisses the dialog. The same path is then written to the static
        // Config.DOMAIN and passed to RetrofitUtils.changeDomain, so both hold the same base
        // address.
        serverAdapter.setOnItemClickListener((view, position, obj) -> {
            mServerDialog.dismiss();
            Config.DOMAIN = obj.getPath();
            RetrofitUtils.changeDomain(Config.DOMAIN);
        });

        dialogView.findViewById(R.id.dialog_img_close).setOnClickListener(v -> mServerDialog.dismiss());
    }

    /**
     * Builds a new list of four fixed entries on each call. The order they are added is the order
     * handed to the adapter.
     */
    public List<Server> getPath() {
        List<Server> servers = new ArrayList<>();
        servers.add(Server.builder().name("50").path("http://172.18.89.50:15000/").build());
        servers.add(Server.builder().name("QA").path("http://qa-server.example:9681/").build());
        servers.add(Server.builder().name("QA https").path("https://qa-server.example:9699/").build());
        servers.add(Server.builder().name("正式版").path("https://prod-server.example:8093/").build());
        return servers;
    }

    private void initProtocol() {
        mTvProto = findView(R.id.login_tv_proto);
        String protocol = getString(R.string.login_protocol);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(protocol);

        // The span lengths 8 and 6 are the character counts of "《用户服务协议》" and "《隐私政策》", including
        // the brackets. login_protocol must contain both titles, since indexOf returns -1 for a
        // missing one and that becomes the span start.
        int indexUs = protocol.indexOf("《用户服务协议》");
        ClickableSpan clickUs = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // This replaces the default link style with the app colour and no underline.
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Both links open WebActivity, with a title and a ProtocolType that select the
                // agreement text.
                WebActivity.start(mContext, "用户服务协议", ProtocolType.USERSERVICE);
            }
        };
        spannableStringBuilder.setSpan(clickUs, indexUs, indexUs + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int indexPrivate = protocol.indexOf("《隐私政策》");
        ClickableSpan clickPrivate = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        };
        spannableStringBuilder.setSpan(clickPrivate, indexPrivate, indexPrivate + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(spannableStringBuilder);
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
    }

    /**
     * 回调：密码登录
     *
     * @param response
     */
    @Override
    public void doPwdLoginResult(LoginResponse response) {
        // On success only the token is passed on. On failure the server message is toasted and the
        // user stays on this screen.
        if (response.isSuccess()) {
            String token = response.getBody().getToken();
            HospitalActivity.start(mContext, token);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_login;
    }
}

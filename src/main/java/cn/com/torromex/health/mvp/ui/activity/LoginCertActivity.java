/*
 * Certificate login and device registration screen. It binds four sections: login, certificate
 * info, registration and certificate application. initView leaves only the login section visible.
 * The agreement sentence below them gets the same two clickable titles as the password login page.
 * The presenter is created in beforeSetView, initData requests nothing, and the only listener set
 * is the back control.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.mvp.contract.ILoginCertContract;
import cn.com.torromex.health.mvp.presenter.LoginCertPresenter;

import com.yc.statusbar.bar.StateAppBar;

/**
 * 功能描述：证书登录，注册设备
 *
 */
public class LoginCertActivity extends MVPActivity<LoginCertPresenter> implements ILoginCertContract.ILoginCertView {

    private LinearLayout mLoginRoot;
    private LinearLayout mLoginCertInfoRoot;
    private TextView mTvTitle;
    private TextView mTvName;
    private TextView mTvVolid;
    private TextView mTvLogin;

    private LinearLayout mRegistRoot;
    private TextView mTvRegist;

    private LinearLayout mApplyRoot;
    private TextView mTvApply;

    private CheckBox mCbProto;
    private TextView mTvProto;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new LoginCertPresenter(this);
    }

    @Override
    protected void initView() {
        // The status bar is made translucent and then put in light mode with a transparent colour,
        // so the layout's own header shows behind it.
        StateAppBar.translucentStatusBar(this, true);
        StateAppBar.setStatusBarLightMode(this, ContextCompat.getColor(this, android.R.color.transparent));

        mLoginRoot = findView(R.id.cert_login_root);
        mLoginCertInfoRoot = findView(R.id.cert_login_info_root);
        mTvTitle = findView(R.id.cert_tv_title);
        mTvName = findView(R.id.cert_tv_name);
        mTvVolid = findView(R.id.cert_tv_volid);
        mTvLogin = findView(R.id.cert_tv_login);
        mRegistRoot = findView(R.id.cert_regist_root);
        mTvRegist = findView(R.id.cert_tv_regist);

        mApplyRoot = findView(R.id.cert_apply_root);
        mTvApply = findView(R.id.cert_tv_apply_cert);
        mCbProto = findView(R.id.cert_check_proto);
        initProtocol();

        // Starting state: only the login section is visible. The certificate info, registration
        // and application sections stay hidden until code elsewhere shows them.
        mLoginRoot.setVisibility(View.VISIBLE);
        mLoginCertInfoRoot.setVisibility(View.GONE);
        mRegistRoot.setVisibility(View.GONE);
        mApplyRoot.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
    }

    private void initProtocol() {
        mTvProto = findView(R.id.cert_tv_proto);
        String protocol = getString(R.string.login_protocol);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(protocol);

        // This relies on login_protocol containing "《用户服务协议》" (8 characters) and "《隐私政策》" (6
        // characters). A missing title makes indexOf return -1, and that -1 is used as the span
        // start.
        int indexUs = protocol.indexOf("《用户服务协议》");
        ClickableSpan clickUs = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The link is drawn in common_color with no underline, overriding ClickableSpan's
                // default style.
                ds.setColor(getColor(R.color.common_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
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
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan onClick
        // handlers.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_login_cert;
    }
}

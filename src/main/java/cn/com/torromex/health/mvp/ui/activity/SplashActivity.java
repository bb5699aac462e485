/*
 * Shows a splash screen, then after 1.5 seconds picks the first screen from values kept in SPUtil
 * and finishes itself. A stored user with a token goes straight to MainActivity. Otherwise, a
 * saved face or fingerprint PIN together with a complete BiometricNonce leads to the matching
 * biometric login, and everything else goes to SMS login. Crash reporting and logging start at
 * once, before the delayed jump, but only when isFirstLogin returns false.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.ISplashContract;
import cn.com.torromex.health.mvp.presenter.SplashPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.yc.statusbar.bar.StateAppBar;

public class SplashActivity extends MVPActivity<SplashPresenter> implements ISplashContract.ISplashView {
    /**
     * Bound to the looper of the thread that creates the activity. onDestroy clears it, so a
     * splash closed before 1.5 seconds never navigates.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new SplashPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);
    }

    @Override
    protected void initData() {
        mHandler.postDelayed(() -> {
            try {
                UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
                String token = SPUtil.get("AUTHORIZATION", String.class);
                //用户信息和token都有  直接跳转到主页
                if (user != null && !TextUtils.isEmpty(token)) {
                    // When the stored org URL is present, it becomes Config.QRDOMAIN before the
                    // main screen opens.
                    UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
                    if (userOrg != null) {
                        Config.QRDOMAIN = userOrg.getUrl();
                    }
                    skip(MainActivity.class);
                } else {
                    String facePin = SPUtil.get(Config.getFacePin(), String.class);
                    String fingerPin = SPUtil.get(Config.getFingerPin(), String.class);
                    BiometricNonce biometricNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                    // Face is checked first, so a user with both a face PIN and a finger PIN gets
                    // FaceLoginActivity. Both branches also require the biometric sign option and
                    // a nonce with non-empty nonce and phone.
                    if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(facePin) && biometricNonce != null
                            && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone())) {
                        skip(FaceLoginActivity.class);
                    } else if (UiConfigUtil.isBiometricSign() && !TextUtils.isEmpty(fingerPin) && biometricNonce != null
                            && !TextUtils.isEmpty(biometricNonce.getNonce()) && !TextUtils.isEmpty(biometricNonce.getPhone())) {
                        skip(FingerLoginActivity.class);
                    } else {
                        skip(LoginSmsActivity.class);
                    }
                }
                finish();
            } catch (Exception e) {
                // Any exception while reading stored data falls back to SMS login, and the splash
                // still finishes.
                skip(LoginSmsActivity.class);
                finish();
            }
        }, 1500);
        if (!isFirstLogin()) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            LogUtils.initLog();
        }
    }

    private boolean isFirstLogin() {
        try {
            // A null result cannot unbox to boolean and throws. Like any other read failure, that
            // makes this method return true, which skips crash-report and log setup.
            return SPUtil.get("IS_FIRST", Boolean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_splash;
    }
}

/*
 * Sign-in screen for a user who has enabled face, working from the BiometricNonce that
 * FaceActivity stored. initData shows the masked phone from that nonce and the organisation name,
 * and sets Config.QRDOMAIN from the stored organisation URL. onFaceLoginClick runs face
 * authentication, then sends the phone and the SM4-CBC-encrypted nonce through the presenter.
 * doFaceLoginResult opens HospitalActivity with the returned token. For result codes 6103 and 6104
 * it clears the stored nonce and face PIN and switches to SMS login.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.face.FaceCallBack;
import cn.com.torromex.health.face.FaceHelper;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IFaceLoginContract;
import cn.com.torromex.health.mvp.presenter.FaceLoginPresenter;
import com.quatetix.engine.sm.SM4Utils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.ScriptUtil;

import com.yc.statusbar.bar.StateAppBar;

public class FaceLoginActivity extends MVPActivity<FaceLoginPresenter> implements IFaceLoginContract.IFaceLoginView {

    private TextView mTvName;
    private TextView mTvHospital;

    public void openWxLogin() {
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new FaceLoginPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);
        StateAppBar.setStatusBarLightMode(this, ContextCompat.getColor(this, android.R.color.transparent));
        mTvName = findView(R.id.face_login_tv_name);
        mTvHospital = findView(R.id.face_login_tv_hospital);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_face_login;
    }

    @Override
    protected void initData() {
        // Written by FaceActivity.getNonceResult after face was enabled there.
        BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
        mTvName.setText(ScriptUtil.phoneNumberD(nonce.getPhone()));
        try {
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            if (userOrg != null) {
                mTvHospital.setText(userOrg.getDeptName());
                // Sets the shared static domain from the stored organisation; it is left unchanged
                // when no organisation is stored.
                Config.QRDOMAIN = userOrg.getUrl();
            }
        } catch (Exception e) {
            toast("地址不正确,请重新设置服务器地址");
        }
    }

    @Override
    protected void setListener() {
        // The phone icon leaves face sign-in for SMS login.
        findView(R.id.login_img_phone).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                skip(LoginSmsActivity.class);
            }
        });
    }


    @Override
    public int onPressBack() {
        return 1;
    }

    public void onFaceLoginClick(View view) {
        // 唤起人脸识别
        FaceHelper.getInstance().authenticate(mContext, new FaceCallBack() {
            @Override
            public void onFailure(String msg) {
                toast("人脸失败:" + msg);
            }

            @Override
            public void onError(String errorMsg) {
                toast("人脸异常:" + errorMsg);
            }

            @Override
            public void onSuccess() {
                // 验证成功，进行登录操作
                BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                // The nonce is read again after authentication and encrypted with SM4 in CBC mode
                // before it is sent; the phone is sent as stored.
                mPresenter.doFreeLogin(nonce.getPhone(), new SM4Utils().encryptData_CBC(nonce.getNonce()));
            }
        });
    }

    @Override
    public void doFaceLoginResult(LoginResponse loginResponse) {
        if (loginResponse.isSuccess()) {
            // The token from the response body is handed to HospitalActivity.
            HospitalActivity.start(mContext, loginResponse.getBody().getToken());
        } else if ("6103".equals(loginResponse.getResult_code())) {
            toast(loginResponse.getResult_msg());
            SPUtil.remove(Config.getFreeNonce());
            SPUtil.remove(Config.getFacePin());
            skip(LoginSmsActivity.class);
            finish();
        } else if ("6104".equals(loginResponse.getResult_code())) {
            toast(loginResponse.getResult_msg());
            SPUtil.remove(Config.getFreeNonce());
            SPUtil.remove(Config.getFacePin());
            skip(LoginSmsActivity.class);
            finish();
        } else {
            // Any other failure only shows the server message and keeps the screen open for
            // another try.
            toast(loginResponse.getResult_msg());
        }
    }
}

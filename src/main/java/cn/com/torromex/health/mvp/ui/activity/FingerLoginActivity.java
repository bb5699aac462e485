/*
 * Lets a user log in with a fingerprint using the nonce and phone that FingerActivity stored. On
 * opening, it shows the stored phone and any cached hospital, and copies that hospital's url into
 * Config.QRDOMAIN. A tap on the fingerprint button checks device support again and opens the
 * prompt. On a match, the nonce is encrypted and sent with the phone to doFreeLogin.
 * doFingerLoginResult then opens HospitalActivity with the token, or for two result codes clears
 * the stored nonce and PIN and switches to SMS login.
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
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IFingerLoginContract;
import cn.com.torromex.health.mvp.presenter.FingerLoginPresenter;
import cn.com.torromex.health.util.FingerUtil;
import com.quatetix.engine.sm.SM4Utils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.ScriptUtil;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.yc.statusbar.bar.StateAppBar;

public class FingerLoginActivity extends MVPActivity<FingerLoginPresenter> implements IFingerLoginContract.IFingerLoginView {

    private TextView mTvName, mTvHospital;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_finger_login;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        this.mPresenter = new FingerLoginPresenter(this);
    }


    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);
        StateAppBar.setStatusBarLightMode(this,
                ContextCompat.getColor(this, android.R.color.transparent));
        mTvName = findView(R.id.finger_login_tv_name);
        mTvHospital = findView(R.id.finger_login_tv_hospital);
    }

    @Override
    protected void initData() {
        // This reads the BiometricNonce that FingerActivity.getNonceResult saved. The phone is
        // shown as formatted by ScriptUtil.phoneNumberD.
        BiometricNonce freeNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
        mTvName.setText(ScriptUtil.phoneNumberD(freeNonce.getPhone()));

        try {
            //获取登录前保存的医院配置信息
            UserOrgResponse.UserOrg user = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            if (user != null) {
                mTvHospital.setText(user.getDeptName());
                Config.QRDOMAIN = user.getUrl();
            }
        } catch (Exception e) {
            toast("地址不正确,请重新设置服务器地址");
        }
        //检测指纹
        int flag = FingerUtil.checkSupport(mContext);
        switch (flag) {
            case 1:
                toast("您的系统版本过低，不支持指纹功能");
                break;
            case 2:
                toast("您的手机不支持指纹功能");
                break;
            case 3:
                toast("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                break;
            case 4:
                toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                break;
            case 0:
                //验证通过
                break;
        }
    }

    @Override
    protected void setListener() {
        findView(R.id.login_img_phone).setOnClickListener(new SccaOnClickListener() {

            @Override
            public void onSccaClick(View view) {
                skip(LoginSmsActivity.class);
            }
        });
    }

    /**
     * 指纹登录
     */
    public void onFingerLoginClick(View view) {
        // Support is checked again at tap time. Any flag other than 0, including unknown values,
        // returns before the prompt opens.
        int flag = FingerUtil.checkSupport(mContext);
        switch (flag) {
            case 1:
                toast("您的系统版本过低，不支持指纹功能");
                return;
            case 2:
                toast("您的手机不支持指纹功能");
                return;
            case 3:
                toast("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                return;
            case 4:
                toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                return;
            case 0:
                break;
            default:
                return;
        }
        FingerUtil.show(mContext, new FingerprintCallback() {
            @Override
            public void onHwUnavailable() {
                toast("您的系统版本过低，不支持指纹功能");
            }

            @Override
            public void onNoneEnrolled() {
                toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
            }

            @Override
            public void onSucceeded() {
                //指纹校验成功，免密登录
                BiometricNonce freeNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                SM4Utils sm4Utils = new SM4Utils();
                String data = sm4Utils.encryptData_CBC(freeNonce.getNonce());
                mPresenter.doFreeLogin(freeNonce.getPhone(), data);
            }

            @Override
            public void onFailed() {
                toast("指纹验证失败");
            }

            @Override
            public void onUsepwd() {

            }

            @Override
            public void onCancel() {
                toast("用户取消");
            }
        });
    }

    @Override
    public void doFingerLoginResult(LoginResponse response) {
        if (response.isSuccess()) {
            HospitalActivity.start(mContext, response.getBody().getToken());
        } else if ("6103".equals(response.getResult_code())) {
            toast(response.getResult_msg());
            SPUtil.remove(Config.getFreeNonce());
            SPUtil.remove(Config.getFingerPin());
            skip(LoginSmsActivity.class);
            finish();
        } else if ("6104".equals(response.getResult_code())) {
            toast(response.getResult_msg());
            SPUtil.remove(Config.getFreeNonce());
            SPUtil.remove(Config.getFingerPin());
            skip(LoginSmsActivity.class);
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public int onPressBack() {
        return 1;
    }

    public void openWxLogin() {

    }
}

/*
 * Changes the certificate password after checking the ban flag and the three input fields in a
 * fixed order, then sends the new and old values to the presenter. On success it rewrites the
 * locally saved pin under each of three keys that already holds a value, and then closes.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.mvp.contract.IPinChangeContract;
import cn.com.torromex.health.mvp.presenter.PinChangePresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.yc.statusbar.bar.StateAppBar;

/**
 * 描述:修改证书密码
 */
public class PinChangeActivity extends MVPActivity<PinChangePresenter> implements IPinChangeContract.IPinChangeView {

    private EditText mEtOldPwd;

    private EditText mEtNewPwd;

    private EditText mEtReNewPwd;

    private TextView mTvSubmit;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_pin_change;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new PinChangePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("修改证照证书密码");
        mEtOldPwd = findView(R.id.change_et_old_pwd);
        mEtNewPwd = findView(R.id.change_et_new_pwd);
        mEtReNewPwd = findView(R.id.change_et_re_pwd);
        mTvSubmit = findView(R.id.change_tv_submit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvSubmit.setOnClickListener((View v)->{
            doChangePwd();
        });
    }

    private void doChangePwd() {
        // The checks stop at the first failure and show its toast. The ban flag is checked before
        // any field is read.
        if (Config.getBanCert()) {
            toast(getString(R.string.ban_cert));
            return;
        }
        String oldPwd = mEtOldPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            toast("旧密码为空");
            return;
        }
        String newPwd = mEtNewPwd.getText().toString();
        String reNewPwd = mEtReNewPwd.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            toast("新密码为空");
            return;
        }
        // The new password must be exactly 6 characters: "12345" is rejected and "123456" passes.
        // Only the length is checked here, not the kind of characters.
        if (6 != newPwd.length()) {
            toast("密码位数不正确");
            return;
        }
        // This runs after the length check, so a mismatch is reported only once the new password
        // has the right length.
        if (!newPwd.equals(reNewPwd)) {
            toast("密码不一致");
            return;
        }
        // The new password comes before the old one in this call.
        mPresenter.changeCertPin(newPwd, oldPwd);
    }

    @Override
    public void doChangePinResult(BaseResponse response, String newPin) {
        toast(response.getResult_msg());
        //修改密码成功，更新本地保存的密码
        if (response.isSuccess()) {
            // Each key is rewritten only if it already holds a non-empty value, so a successful
            // change never adds a pin under a key that had none.
            if (!TextUtils.isEmpty((String) SPUtil.get(Config.getCertPin(), String.class))) {
                SPUtil.put(Config.getCertPin(),newPin);

            }
            if (!TextUtils.isEmpty((String) SPUtil.get(Config.getFacePin(), String.class))) {
                SPUtil.put(Config.getFacePin(),newPin);
            }
            if (!TextUtils.isEmpty((String) SPUtil.get(Config.getFingerPin(), String.class))) {
                SPUtil.put(Config.getFingerPin(),newPin);
            }
            // Closes only on success; on failure the entered values stay for another try.
            finish();
        }
    }

}

/*
 * Password-change form: it checks the old and new password locally, hands them to
 * ChangePwdPresenter, and on success shows the server message, opens LoginActivity and finishes.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.mvp.contract.IChangePwdContract;
import cn.com.torromex.health.mvp.presenter.ChangePwdPresenter;
import cn.com.torromex.http.response.BaseResponse;

import com.yc.statusbar.bar.StateAppBar;

public class ChangePwdActivity extends MVPActivity<ChangePwdPresenter> implements IChangePwdContract.IChangePwdView {

    private EditText mEtOldPwd, mEtNewPwd;
    private TextView mTvSubmit;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter receives this activity as its view and replies through doChangePwdResult.
        mPresenter = new ChangePwdPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);

        setTitle("修改密码");

        mEtOldPwd = findView(R.id.change_et_old_pwd);
        mEtNewPwd = findView(R.id.change_et_new_pwd);
        mTvSubmit = findView(R.id.change_tv_submit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvSubmit.setOnClickListener(v -> doChangePwd());
    }

    //修改密码
    private void doChangePwd() {
        String oldPwd = mEtOldPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            toast("旧密码为空");
            return;
        }
        String newPwd = mEtNewPwd.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            toast("新密码为空");
            return;
        }

        // The new password must be 6 to 12 characters inclusive; for example "abc12" (5) is
        // rejected and "abc123" (6) passes. The old password is only checked for being non-empty.
        if (newPwd.length() < 6 || newPwd.length() > 12) {
            toast("密码位数不正确");
            return;
        }
        mPresenter.doChangePwd(oldPwd, newPwd);
    }

    @Override
    public void doChangePwdResult(BaseResponse baseResponse) {
        // The message is toasted whatever the outcome; only success moves to LoginActivity and
        // closes this screen.
        toast(baseResponse.getResult_msg());
        if (baseResponse.isSuccess()) {
            skip(LoginActivity.class);
            finish();
        }
    }
}

/*
 * Shows the account and security screen: three rows, looked up in initView, that each open a
 * separate activity through skip when tapped. setListener attaches to the views initView found, so
 * initView has to run first; initData loads nothing.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.widget.RelativeLayout;

import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.health.R;

import com.yc.statusbar.bar.StateAppBar;

public class AccountActivity extends BaseActivity {
    private RelativeLayout mPhoneRoot;//手机号更换
    private RelativeLayout mChangePwd;//密码修改
    private RelativeLayout mLogoutRoot;//注销


    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, -1);
        setTitle("账户与安全");
        mPhoneRoot = findView(R.id.personal_info_phone_root);
        mChangePwd = findView(R.id.personal_info_changepwd_root);
        mLogoutRoot = findView(R.id.personal_info_logout_root);
    }

    @Override
    protected void setListener() {
        addBackListener();
        mChangePwd.setOnClickListener(v -> skip(ChangePwdActivity.class));
        mPhoneRoot.setOnClickListener(v -> skip(ChangePhoneActivity.class));
        mLogoutRoot.setOnClickListener(v -> skip(LogoutActivity.class));
    }


    /**
     * Nothing to load, because the screen is only a menu of links to other activities.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_account;
    }

}

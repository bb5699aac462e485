/*
 * Shows a licence password page reached through start, which stores the licence id under the
 * "licensesId" extra. beforeSetView reads that id back and creates the presenter before the layout
 * is set. initView gives the page a white light status bar and its title. The back control leaves
 * for MainActivity.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.mvp.contract.ILicensesPwdContract;
import cn.com.torromex.health.mvp.presenter.LicensesPwdPresenter;

import com.yc.statusbar.bar.StateAppBar;

/**
 * 功能描述：证照密码
 *
 */
public class LicensesPwdActivity extends MVPActivity<LicensesPwdPresenter> implements ILicensesPwdContract.ILicensesPwdView {

    private String mLicensesId;

    public static void start(Context context, String licensesId) {
        Intent intent = new Intent(context, LicensesPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("licensesId", licensesId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // If the activity was started without extras, getExtras() returns null and the exception
        // is only printed. The screen still opens with mLicensesId left null.
        try {
            mLicensesId = getIntent().getExtras().getString("licensesId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new LicensesPwdPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("亮证密码");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // Back calls skip with MainActivity and then finish, so this page closes instead of
        // staying under the next screen.
        addBackListener(false, v -> {
            skip(MainActivity.class);
            finish();
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_licenses_pwd;
    }
}

/*
 * Starting page offering two ways to apply for a license: the full form in ElectApplyActivity, or
 * a certificate-number lookup in ElectApplyNoActivity. Each choice finishes this page, so Back
 * from either form skips it.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.health.R;

import com.yc.statusbar.bar.StateAppBar;

/**
 * Extends BaseActivity instead of MVPActivity, so no presenter is created.
 */
public class ElectUploadActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ElectUploadActivity.class));
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("申请证照");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.elect_upload_add).setOnClickListener(v -> {
            ElectApplyActivity.start(mContext);
            finish();
        });
        findView(R.id.elect_no_add).setOnClickListener(v -> {
            ElectApplyNoActivity.start(mContext);
            finish();
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_elect_upload;
    }

}

/*
 * Shows a list of three protocol rows. Each row opens WebActivity with a title and a ProtocolType:
 * user service, certificate service and privacy. initView binds the rows and setListener attaches
 * their handlers, so setListener relies on initView having run first.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.ProtocolType;

import com.yc.statusbar.bar.StateAppBar;

public class ProtoManagerActivity extends BaseActivity {

    /**
     * Each row opens one protocol page; they are bound in initView.
     */
    private LinearLayout mRoot1, mRoot2, mRoot3;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_proto_manager;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("用户协议");
        mRoot1 = findView(R.id.proto_manager_1);
        mRoot2 = findView(R.id.proto_manager_2);
        mRoot3 = findView(R.id.proto_manager_3);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
        // Clicks arrive through onSccaClick of SccaOnClickListener rather than a plain onClick.
        mRoot1.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                WebActivity.start(mContext, "用户服务协议", ProtocolType.USERSERVICE);
            }
        });
        mRoot2.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                WebActivity.start(mContext, "电子签名认证证书服务协议", ProtocolType.CERTSERVICE);
            }
        });
        mRoot3.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                WebActivity.start(mContext, "隐私政策", ProtocolType.PRIVACY);
            }
        });
    }

    /**
     * Reads this package's versionName from PackageManager. It returns null when the lookup throws
     * NameNotFoundException, after printing the stack trace.
     */
    public String getVersion() {
        String version = null;
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}

/*
 * Shows the app's version on an about screen and checks for updates on request. initData asks
 * VersionPresenter for version information; on success the label shows the installed package's
 * versionName rather than a value from the response. The update button checks
 * MANAGE_EXTERNAL_STORAGE. If it is granted, the check runs at once; otherwise an explanation
 * dialog leads either to the permission request or, on cancel, to a no-permission notice.
 * onPermissionSucc asks AppUpgrade whether a newer app exists and starts the update only then.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.app_upgrade.AppUpgrade;
import cn.com.torromex.app_upgrade.conf.CA_UPDATE;
import cn.com.torromex.app_upgrade.listener.UpdateCallBack;
import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.VersionResponse;
import cn.com.torromex.health.mvp.contract.IVersionContract;
import cn.com.torromex.health.mvp.presenter.VersionPresenter;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

public class VersionActivity extends MVPActivity<VersionPresenter> implements IVersionContract.IVersionView {
    private TextView mTvVersion;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        this.mPresenter = new VersionPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("关于");
        mTvVersion = findView(R.id.version_tv_version);
    }

    @Override
    protected void initData() {
        mPresenter.getVersionInfo();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.version_tv_update).setOnClickListener(v -> {
            if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
                onPermissionSucc();
            } else {
                showPermissionsDialog();
            }
        });
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws.
     */
    private String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    public void getVersionInfoResult(VersionResponse versionResponse) {
        // A failed response only shows its message, so the version label keeps its layout text.
        if (versionResponse.isSuccess()) {
            mTvVersion.setText("Version " + getVersion());
        } else {
            toast(versionResponse.getResult_msg());
        }
    }

    /**
     * 显示权限提示弹窗
     */
    private void showPermissionsDialog() {
        // Neither back nor an outside tap closes this dialog, so the user must pick cancel or
        // confirm.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.version_note));
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            requestPermissions();
        });
    }

    /**
     * 获取权限
     */
    public void requestPermissions() {
        XXPermissions.with(mContext)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request((permissions, all) -> {
                    if (all) {
                        onPermissionSucc();
                    } else {
                        onPermissionSucc();
                    }
                });
    }

    /**
     * Shown after the user cancels the explanation dialog, and it closes only through its confirm
     * button.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.tips3));
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    private void onPermissionSucc() {
        // The same upgrade address is passed to hasNewApp and to checkAppUpdate. checkAppUpdate
        // runs in CA_UPDATE.CAUpdate_Defalut mode only when hasNew is true; otherwise a toast says
        // the app is already current.
        AppUpgrade.getInstance().hasNewApp(mContext, "https://upgrade.example:8142/v2/open/public/certtools/appVersion/upgrade/medicalandroid/pc.txt", new UpdateCallBack() {
            @Override
            public void success(boolean hasNew) {
                if (hasNew) {
                    AppUpgrade.getInstance().checkAppUpdate(mContext, "https://upgrade.example:8142/v2/open/public/certtools/appVersion/upgrade/medicalandroid/pc.txt", CA_UPDATE.CAUpdate_Defalut);
                } else {
                    toast("当前是最新版本");
                }
            }
        });
    }
}

/*
 * Hosts the app's main screen: a bottom navigation bar swaps five singleton fragments into the
 * main_replace container, with HomeFragment added first in initData. The presenter is created in
 * beforeSetView, and initData, onResume and the dialogs all call mPresenter, so it must exist
 * before they run. On start the activity checks for an app update, runs the storage-permission
 * dialog flow and requests the organisation config. On each resume it refreshes which tabs are
 * visible and, when an org is stored, fetches sign counts. Presenter results arrive through the
 * IMainView callbacks, which write values to SPUtil or update the badge on the second tab.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.app_upgrade.AppUpgrade;
import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IMainContract;
import cn.com.torromex.health.mvp.presenter.MainPresenter;
import cn.com.torromex.health.mvp.ui.fragment.AuthFragment;
import cn.com.torromex.health.mvp.ui.fragment.HomeFragment;
import cn.com.torromex.health.mvp.ui.fragment.LogFragment;
import cn.com.torromex.health.mvp.ui.fragment.MineFragment;
import cn.com.torromex.health.mvp.ui.fragment.SignFragment;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

public class MainActivity extends MVPActivity<MainPresenter> implements IMainContract.IMainView {

    public BottomNavigationView mNavigationView;
    private AlertDialog mCertDialog;
    private AlertDialog mPermissionDialog;
    private AlertDialog mAuthDialog;
    private Dialog mActiveDialog;
    /**
     * Badge inflated from layout_badge into the second navigation item; it is visible only while
     * the pending-sign count is positive.
     */
    private TextView mBadgeView;

    @Override
    protected void beforeSetView() {
        mPresenter = new MainPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        mNavigationView = findView(R.id.main_bottom_view);
        // Marks the home item selected so the bar matches the HomeFragment that initData adds to
        // the container.
        mNavigationView.setSelectedItemId(R.id.main_home);

        // Reaches into the bar's internal child views: child 0 is the menu view and index 1 is the
        // second item by position, so reordering the menu resource moves the badge to another tab.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) mNavigationView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(1);
        itemView.addView(LayoutInflater.from(mContext).inflate(R.layout.layout_badge, itemView, false));
        // findView can only find tv_badge after the badge layout has been attached by addView
        // above, so these two steps must stay in this order.
        mBadgeView = findView(R.id.tv_badge);
        mBadgeView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Uses add rather than replace because the container starts empty; later tab switches in
        // setListener replace this fragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_replace, HomeFragment.getInstance())
                .commit();

        AppUpgrade.getInstance().checkAppUpdate(mContext,
                "https://upgrade.example:8142/v2/open/public/certtools/appVersion/upgrade/medicalandroid/pc.txt");

        // Without the storage permission an explanation dialog is shown first; when it is already
        // granted LogUtils is told directly. The org config request below is sent in both cases.
        if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            showPermissionsDialog();
        } else {
            LogUtils.onStoragePermissionGranted();
        }
        mPresenter.getOrgConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so tab visibility follows the current UiConfigUtil flags when the
        // user returns from another screen.
        refreshNavi();
        // Sign counts are fetched only when a "USERORG" object is stored; otherwise the badge
        // keeps whatever state it had.
        UserOrgResponse.UserOrg usero = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        if (usero != null) {
            mPresenter.getSignData();
        }
    }

    public void refreshNavi() {
        // The auth tab needs both flags to be true, while the log tab depends on isSignLog alone.
        mNavigationView.getMenu().findItem(R.id.main_auth).setVisible(UiConfigUtil.isMobileCert() && UiConfigUtil.isAuthSign());
        mNavigationView.getMenu().findItem(R.id.main_log).setVisible(UiConfigUtil.isSignLog());
        mNavigationView.invalidate();
    }

    @Override
    protected void setListener() {
        // Each tab replaces the container's content with that fragment's getInstance object.
        // Returning true marks the tapped item selected, including for ids that match no case.
        mNavigationView.setOnItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.main_home:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_replace, HomeFragment.getInstance())
                            .commit();
                    break;
                case R.id.main_signature:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_replace, SignFragment.getInstance())
                            .commit();
                    break;
                case R.id.main_auth:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_replace, AuthFragment.getInstance())
                            .commit();
                    break;
                case R.id.main_log:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_replace, LogFragment.getInstance())
                            .commit();
                    break;
                case R.id.main_own:
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_replace, MineFragment.getInstance()).commit();
                    break;
            }
            return true;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the HomeFragment instance, whichever tab is currently
        // shown.
        HomeFragment.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void getUserInfoResult(UserResponse res) {
        // On success the body is saved under "USER" before HomeFragment is asked to refresh. On
        // failure the stored value is left as is and a toast shows the server's result message.
        if (res.isSuccess()) {
            SPUtil.put("USER", res.getBody());
            HomeFragment.getInstance().setUserInfo();
        } else {
            toast("获取个人信息失败:" + res.getResult_msg());
        }
    }

    @Override
    public void getSignDataResult(SignCountResponse response) {
        if (response.isSuccess()) {
            // The count both decides visibility and sets the text: 0 hides the badge, 5 shows "5",
            // and 150 shows "99+".
            setBadgeView(response.getBody().getWaitMeSignDataNumber() > 0, response.getBody().getWaitMeSignDataNumber());
        } else {
            // A failed request hides the badge rather than leaving a stale count.
            setBadgeView(false, 0);
        }
    }

    /**
     * 机构配置
     */
    @Override
    public void getOrgConfigResult(OrgConfigResponse response) {
        // Either branch writes "BANCERT", so after this callback the key always holds a value,
        // with 0 used on failure.
        if (response.isSuccess()) {
            SPUtil.put("BANCERT", response.getBody().getBanCert());
        } else {
            SPUtil.put("BANCERT", 0);
        }
    }

    /**
     * Returns early while the dialog is already showing, so repeated calls don't stack dialogs.
     * The dialog can't be cancelled by touch or back, so only its two buttons close it. Confirm
     * opens DunCertActivity.
     */
    public void showCertDialog(String msg) {
        if (mCertDialog != null && mCertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply, null, false);
        builder.setView(view);
        mCertDialog = builder.create();
        mCertDialog.setCanceledOnTouchOutside(false);
        mCertDialog.setCancelable(false);
        mCertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mCertDialog.show();
        // The content views come from the inflated layout, so they can be filled and wired after
        // show().
        TextView tvMsg = view.findViewById(R.id.dialog_tv_content);
        tvMsg.setText(msg);
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> mCertDialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mCertDialog.dismiss();
            mContext.startActivity(new Intent(mContext, DunCertActivity.class));
        });
    }

    /**
     * Explains why storage access is needed before requesting it. The dialog can't be cancelled,
     * and cancel goes straight to the failure dialog.
     */
    private void showPermissionsDialog() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        mPermissionDialog = builder.create();
        mPermissionDialog.setCanceledOnTouchOutside(false);
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mPermissionDialog.show();
        TextView tvMsg = view.findViewById(R.id.dialog_tv_content);
        tvMsg.setText(getString(R.string.main_note));
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            mPermissionDialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mPermissionDialog.dismiss();
            // The request goes out only after the explanation dialog has been dismissed.
            XXPermissions.with(mContext)
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A grant that doesn't cover every requested permission is handled the
                            // same way as a denial.
                            if (!all) {
                                onPermissionFailed();
                            } else {
                                LogUtils.onStoragePermissionGranted();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            onPermissionFailed();
                        }
                    });
        });
    }

    /**
     * Builds a new dialog on each call with no showing-check, so each failure path shows its own
     * dialog; only the confirm button dismisses it.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvMsg = view.findViewById(R.id.dialog_tv_content);
        tvMsg.setText("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Follows the same guard-and-build pattern as showCertDialog. Confirm opens RealNameActivity
     * through skip.
     */
    private void showActiveDialog() {
        if (mActiveDialog != null && mActiveDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        mActiveDialog = builder.create();
        mActiveDialog.setCanceledOnTouchOutside(false);
        mActiveDialog.setCancelable(false);
        mActiveDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mActiveDialog.show();
        TextView tvMsg = view.findViewById(R.id.dialog_tv_content);
        tvMsg.setText("您未进行实名认证，请先实名认证！");
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> mActiveDialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mActiveDialog.dismiss();
            skip(RealNameActivity.class);
        });
    }

    /**
     * b alone decides visibility, so a call such as setBadgeView(true, 0) would show "0". Counts
     * above 99 are capped to the text "99+".
     */
    public void setBadgeView(boolean b, int waitMeSignDataNumber) {
        if (b) {
            if (waitMeSignDataNumber > 99) {
                mBadgeView.setText("99+");
            } else {
                mBadgeView.setText(String.valueOf(waitMeSignDataNumber));
            }
            mBadgeView.setVisibility(View.VISIBLE);
        } else {
            // While hidden, the badge text is reset to a placeholder so no old count stays in the
            // view.
            mBadgeView.setText(String.valueOf(-1));
            mBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int onPressBack() {
        return 1;
    }
}

/*
 * Lists the user's mobile certificates and lets them apply for, update, revoke or inspect one.
 * Each time the screen resumes it checks the manage-external-storage permission, then loads the
 * list through the presenter; the presenter answers through the result callbacks. Updating runs in
 * steps across three fields: a certificate tap stores mCert, the PIN keyboard stores mPin, and
 * when the agreement prompt is on, onActivityResult stores mCertAgree before the update starts.
 * doUpdateCertResult later reads mCertAgree and mCert again to sync the agreement record. A
 * dedicated flag keeps the permission request from being shown twice when the system screen
 * returns.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CertAdapter;
import cn.com.torromex.health.adapter.StringAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.mvp.contract.IDunCertContract;
import cn.com.torromex.health.mvp.presenter.DunCertPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.TimeUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 移动证书
 */
public class DunCertActivity extends MVPActivity<DunCertPresenter> implements IDunCertContract.IDunCertView {
    private android.widget.ListView mListView;
    private SmartRefreshLayout mRefresh;
    private View mListViewEmpty;
    private CertAdapter mAdapter;
    /**
     * PIN from the keyboard, held until onActivityResult sends the update when the agreement page
     * runs first.
     */
    private String mPin;
    /**
     * Certificate chosen for update; set before the period dialog opens and read again in
     * onActivityResult and doUpdateCertResult.
     */
    private Cert mCert;
    //证书协议返回的记录id
    private CertAgreeResponse.CertAgree mCertAgree;
    //权限申请进行中,返回时由回调处理
    private boolean mPermissionRequesting;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Must be assigned here because onResume, the listeners and the dialogs all call
        // mPresenter.
        mPresenter = new DunCertPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_dun_cert;
    }

    @Override
    protected void initView() {
      StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("移动证书");
        mRefresh = findView(R.id.cert_smart_refresh);
        // Pull-to-refresh only reloads the whole list; there is no paging.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setEnableRefresh(true);
        mListViewEmpty = findView(R.id.list_empty);
        mListView = findView(R.id.cert_list_view);
        // The adapter is kept in a field so setListener and getCertResult can reach it.
        mListView.setAdapter(mAdapter = new CertAdapter(mContext));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //权限申请返回,结果交由回调处理
        if (mPermissionRequesting) {
            // Cleared so that only the single resume after the system permission screen is
            // skipped; the next resume checks again.
            mPermissionRequesting = false;
            return;
        }
        //需要存储管理权限
        if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            showPermissionsDialog();
        } else {
            mPresenter.getCert();
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        // The title button for other certificates appears only when the agreement prompt is on.
        if (UiConfigUtil.isCertAgreePrompt()) {
            setDis2Title("其他证书", v -> skip(CloudCertActivity.class));
        }
        //申请证书
        findView(R.id.cert_ll_create).setOnClickListener(v -> {
            //证书被禁用
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            skip(DunCertApplyActivity.class);
        });
        // Refresh reuses the same load call; getCertResult ends the refresh animation.
        mRefresh.setOnRefreshListener(refreshLayout -> mPresenter.getCert());
        mAdapter.setOnItemOperaListener((cert, type) -> {
            //证书被禁用
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // Item operations other than update and revoke are ignored.
            switch (type) {
                case UPDATE://更新
                    // The expiry flag is a string. "true" allows update, "false" refuses, and any
                    // other value falls back to the update flag. For example, expired "0" with
                    // updated "1" opens the dialog, while a null expiry with updated "0" does
                    // nothing at all.
                    if ("true".equals(cert.getExpired())) {//证书过期
                        // mCert must be stored before the dialog, since the agreement path reads
                        // it later in onActivityResult.
                        mCert = cert;
                        showVolidDialog(cert);
                    } else if ("false".equals(cert.getExpired())) {//未过期
                        toast("当前证书在有效期内,请到期前一个月在更新!");
                    } else {
                        if ("1".equals(cert.getUpdated())) {//可更新
                            mCert = cert;
                            showVolidDialog(cert);
                        } else if ("0".equals(cert.getExpired()) && "0".equals(cert.getUpdated())) {
                            toast("当前证书在有效期内,请到期前一个月在更新!");
                        }
                    }
                    break;
                case REVOKECERT://吊销
                    showRevoleDialog(cert.getId());
                    break;
            }
        });
        mAdapter.setOnItemClickListener((view, position, obj) -> showCertDetailsDialog(obj));
    }


    @Override
    public void getCertResult(CertResponse response) {
        // Called on both success and failure so the refresh spinner always stops.
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            // On a null or empty body the list is only hidden; the adapter keeps whatever rows it
            // had before.
            if (response.getBody() == null || response.getBody().isEmpty()) {
                mListViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mListViewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setData(response.getBody());
            }
        } else {
            // On failure the rows are cleared as well as hidden.
            mAdapter.clear();
            mListViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            toast(response.getResult_msg());
        }

    }

    @Override
    public void doRevokeCertResult(BaseResponse response) {
        if (response.isSuccess()) {
            // Reloads so the revoked certificate's new state shows.
            mPresenter.getCert();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doUpdateCertResult(BaseResponse response) {
        // The server message is shown whether or not the update succeeded.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            mPresenter.getCert();
            //同步更新协议记录
            if (UiConfigUtil.isCertAgreePrompt()) {
                // Runs only with the agreement prompt on, the path on which onActivityResult
                // filled mCertAgree; the user name comes from the updated certificate's CA id.
                mPresenter.doUpdateAgree(mCertAgree.getDeviceRecordId(), UserDunUtil.getUserName(mCert.getCaId()), mCertAgree.getCloudRecordId());
            }

        }
    }

//====================================================================================================

    /**
     * 证书详情对话框
     */
    private void showCertDetailsDialog(Cert cert) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_details, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window exists once show() has run; requireNonNull would throw otherwise.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView caName = rootView.findViewById(R.id.dialog_cert_details_name);
        caName.setText(cert.getRealName());

        TextView type = rootView.findViewById(R.id.dialog_cert_details_ca);
        type.setText(cert.getCaName());

        TextView volid = rootView.findViewById(R.id.dialog_cert_details_volid);
        // Both validity bounds are parsed as long values and formatted as yyyy-MM-dd, joined by
        // "至"; a non-numeric value throws NumberFormatException.
        volid.setText(String.format("%s至%s", TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(cert.getNotBefore())), TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(cert.getNotAfter()))));

        View close = rootView.findViewById(R.id.dialog_cert_details_close);
        close.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * 证书有效期列表对话框
     */
    private void showVolidDialog(Cert cert) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Shown as a full-width sheet at the bottom of the screen.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View close = rootView.findViewById(R.id.dialog_close);
        close.setOnClickListener(v -> dialog.dismiss());

        TextView title = rootView.findViewById(R.id.dialog_list_title);
        title.setText("请选择证书有效期");

        ListView listView = rootView.findViewById(R.id.dialog_list_lv);
        StringAdapter adapter = new StringAdapter(mContext);
        listView.setAdapter(adapter);
        List<String> listBody = new ArrayList<>();
        // The only period offered, so obj in the click listener is always "1年".
        listBody.add("1年");
        adapter.setData(listBody);
        adapter.setOnItemClickListener((v, position, obj) -> {
            // Dismissed before the ban check, so the list closes even when certificates are
            // banned.
            dialog.dismiss();
            //证书被禁用
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            //密码键盘
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证照证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            // Stored because on the agreement path the update is sent later from
                            // onActivityResult.
                            mPin = pin;
                            //判断是否更新证书需要提示信息
                            if (UiConfigUtil.isCertAgreePrompt()) {
                                // The update is deferred here; the agreement page gets the period
                                // text and CA name.
                                CertAgreeActivity.start(mContext, "证书更新", 1, obj, cert.getCaName());
                            } else {
                                // Removing "年" turns "1年" into the period value "1".
                                mPresenter.doUpdateCert(pin, cert, obj.replace("年", ""));
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    }).build().show();
        });
        View root = rootView.findViewById(R.id.dialog_list_query_root);
        // The shared list layout's query row is hidden for this dialog.
        root.setVisibility(View.GONE);
    }

    /**
     * 吊销证书对话框
     */
    private void showRevoleDialog(final String certId) {
        //证书被禁用
        if (Config.getBanCert()) {
            toast(getString(R.string.ban_cert));
            return;
        }
        //密码键盘
        SccaKeyBoard.create(mContext)
                .setHidden(true)
                .setOutSideClick(true)
                .setTitle("确定要吊销证书,请输入证照证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pin) {
                        // The result comes back in doRevokeCertResult.
                        mPresenter.doRevokeCert(certId, pin);
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                    }
                }).build().show();
    }

    /**
     * 权限申请
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(rootView);
        Dialog dialog = builder.create();
        // Neither outside touch nor back closes it, so the user must pick cancel or confirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView msg = rootView.findViewById(R.id.dialog_tv_content);
        msg.setText(getString(R.string.main_note));
        rootView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        rootView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Set before the request so the resume caused by returning from the system screen
            // leaves the result to this callback.
            mPermissionRequesting = true;
            XXPermissions.with(getActivity())
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            // A partial grant is treated the same as a denial.
                            if (allGranted) {
                                mPresenter.getCert();
                            } else {
                                onPermissionFailed();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            onPermissionFailed();
                        }
                    });
        });
    }

    /**
     * 授权失败
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(rootView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        // Only dismisses; the permission dialog shows again on the next resume.
        rootView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //协议页取消
        if (resultCode == -1086) {
            toast("用户取消");
            return;
        }
        if (resultCode == RESULT_OK) {
            // On RESULT_OK the intent is expected to carry a serialized CertAgreeResponse under
            // "response"; its body is kept for doUpdateCertResult.
            CertAgreeResponse response = (CertAgreeResponse) data.getExtras().getSerializable("response");
            mCertAgree = response.getBody();
            // The period is fixed at "1", matching the single "1年" option with "年" removed.
            mPresenter.doUpdateCert(mPin, mCert, "1");
        }
    }
}

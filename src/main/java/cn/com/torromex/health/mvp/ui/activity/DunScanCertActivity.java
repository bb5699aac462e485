/*
 * Lets the user pick a certificate after a QR scan and use it to log in or sign, as the scanned
 * analysis requires. start puts the analysis in a static field. initData then asks the presenter
 * for the pin-free flag (only when an app id is present), the certificate list and the pin-free
 * status. When exactly one certificate comes back it is used at once; otherwise the user taps one
 * in the list. The chosen certificate leads to an authorization dialog or a PIN keyboard, and
 * doCertOpera sends the login or sign request, whose success handlers may save the PIN and open
 * follow-up screens before finishing.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.ScanCertAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.mvp.contract.IDunScanCertContract;
import cn.com.torromex.health.mvp.presenter.DunScanCertPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

public class DunScanCertActivity extends MVPActivity<DunScanCertPresenter> implements IDunScanCertContract.IDunScanCertView {

    private ListView mListView;
    private ScanCertAdapter mAdapter;
    /**
     * Static so that start can hand the analysis over without intent extras; it is written before
     * startActivity and read from initData on, so a later start call replaces it for every
     * instance.
     */
    private static AnalysisResponse.Analysis mAnalysis;

    public static void start(Context context, AnalysisResponse.Analysis analysis) {
        mAnalysis = analysis;
        context.startActivity(new Intent(context, DunScanCertActivity.class));
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new DunScanCertPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("移动证书");
        mListView = findView(R.id.scan_cert_list_view);
        mListView.setAdapter(mAdapter = new ScanCertAdapter(this));
    }

    @Override
    protected void initData() {
        // Launching the activity without start having set an analysis closes it at once.
        if (mAnalysis == null) {
            finish();
            return;
        }
        // With no app id no pin-free query is sent, so the query is marked done here; otherwise
        // getCertResult would park a single certificate and wait for a doQueryNoSignResult that
        // never comes.
        if (!TextUtils.isEmpty(mAnalysis.getAppId())) {//doQueryNoSign
            mPresenter.doQueryNoSign(mAnalysis.getAppId());
        } else {
            isFreeQueried = true;
        }
        // The app id is passed even when it is empty.
        mPresenter.getCert(mAnalysis.getAppId());
        mPresenter.getFreeStatus();
    }

    @Override
    protected void setListener() {
        addBackListener();
        // A tap repeats the single-certificate checks of getCertResult: ban, expired ("1" opens
        // the apply dialog), a near-expiry warning, then the auth or PIN dialog. It does not wait
        // for the pin-free answer, so a tap made before that answer arrives gets the PIN keyboard.
        mAdapter.setOnItemClickListener((view, id, item) -> {
            mCert = item;
            // mCaId is taken before the ban check, so it holds the tapped certificate even when
            // the flow stops.
            mCaId = mCert.getCaId();
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            if ("1".equals(mCert.getExpired())) {
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }
            if ("1".equals(mCert.getUpdated())) {
                toast("证书即将过期,请前往更新证书");
            }
            boolean isTrue = Config.getPinFree();
            if (isTrue && isFree) {//true 免密 false 非免密
                showAuthDialog();
            } else {
                showPinDialog();
            }
        });
    }


    @Override
    public void getCertResult(CertResponse response) {
        if (response.isSuccess()) {
            // A null body and an empty list both count as no certificate and show the apply
            // dialog.
            boolean isData = response.getBody() != null && !response.getBody().isEmpty();
            if (!isData) {
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }
            mAdapter.setData(response.getBody());
            // With two or more certificates nothing is chosen here and the user must tap a row.
            if (response.getBody().size() == 1) {
                mCert = response.getBody().get(0);
                if (Config.getBanCert()) {
                    toast(getString(R.string.ban_cert));
                    return;
                }
                if ("1".equals(mCert.getExpired())) {
                    showCertDialog("未检测到有效证书，请前往申请或更新证书");
                    return;
                }
                if ("1".equals(mCert.getUpdated())) {
                    toast("证书即将过期,请前往更新证书");
                }
                mCaId = mCert.getCaId();
                boolean isTrue = Config.getPinFree();
                // The pin-free answer may arrive after the list. If pin-free is on globally but
                // the answer is not in yet, the decision is parked in isCertPending and made in
                // doQueryNoSignResult.
                if (isTrue && !isFreeQueried) {
                    isCertPending = true;
                } else if (isTrue && isFree) {//true 免密 false 非免密
                    showAuthDialog();
                } else {
                    showPinDialog();
                }
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * The ban is checked again because this is also reached from doQueryNoSignResult, which does
     * not check it.
     */
    private void showPinDialog() {
        if (Config.getBanCert()) {
            toast(getString(R.string.ban_cert));
            return;
        }
        SccaKeyBoard.create(mContext)
                .setHidden(true)
                .setBgHidden(true)
                .setOutSideClick(true)
                .setTitle("请输入证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pwd) {
                        doCertOpera(pwd);
                    }

                    @Override
                    public void finish() {
                        // Cancelling here only shows a toast and keeps the activity open, unlike
                        // the keyboard in showAuthDialog, which finishes it.
                        toast("用户取消");
                    }
                })
                .build()
                .show();
    }

    /**
     * Holds the server's pin-free answer; it stays false when the query fails or is never sent.
     */
    private boolean isFree = false;
    /**
     * True once the pin-free answer has been handled (success or failure) or skipped for lack of
     * an app id.
     */
    private boolean isFreeQueried = false;
    /**
     * Marks a single certificate whose dialog is waiting for the pin-free answer.
     */
    private boolean isCertPending = false;
    /**
     * Set only by the keyboard in showAuthDialog, so a PIN typed through showPinDialog is never
     * stored.
     */
    private String mPendingPin;

    /**
     * Bottom sheet with an undimmed background. Confirm uses the PIN stored under
     * Config.getCertPin(); if none is stored, it asks for one and keeps it in mPendingPin, which
     * is written to storage only after a successful login or sign. Cancel finishes the activity.
     */
    public void showAuthDialog() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_auth_login, null, false);
        Dialog authDialog = new Dialog(mContext);
        authDialog.setContentView(root);
        authDialog.setCanceledOnTouchOutside(false);
        authDialog.show();
        Objects.requireNonNull(authDialog.getWindow()).setBackgroundDrawableResource(android.R.color.white);
        authDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        authDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = authDialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        authDialog.getWindow().setAttributes(lp);
        root.findViewById(R.id.auth_login_tv_comfirm).setOnClickListener(v -> {
            authDialog.dismiss();
            String pwd = SPUtil.get(Config.getCertPin(),String.class);
            if (!TextUtils.isEmpty(pwd)) {
                doCertOpera(pwd);
            } else {
                SccaKeyBoard.create(mContext)
                        .setHidden(true)
                        .setBgHidden(true)
                        .setOutSideClick(true)
                        .setTitle("请输入证书密码")
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pwd) {
                                mPendingPin = pwd;
                                doCertOpera(pwd);
                            }

                            @Override
                            public void finish() {
                                toast("用户取消");
                                mContext.finish();
                            }
                        })
                        .build()
                        .show();
            }
        });
        root.findViewById(R.id.auth_login_tv_cancel).setOnClickListener(v -> {
            authDialog.dismiss();
            mContext.finish();
        });
        TextView tvTitle = root.findViewById(R.id.auth_login_tv_title);
        TextView tvConfirm = root.findViewById(R.id.auth_login_tv_comfirm);
        // SIGN and LOGIN share the login wording; any other business type keeps the texts from the
        // layout.
        switch (mAnalysis.getBusiType()) {
            case "SIGN":
            case "LOGIN":
                tvTitle.setText("授权使用该证书登录系统");
                tvConfirm.setText("确认登录");
                break;
            case "CAAPPSIGN":
                tvTitle.setText("授权使用该证书签署");
                tvConfirm.setText("确认签署");
                break;
            default:
                break;
        }
    }

    /**
     * Starts empty and is set from the chosen certificate before any request is sent.
     */
    private String mCaId = "";

    /**
     * Routes the PIN by business type. SIGN and LOGIN call doLogin with the QR code uid; CAAPPSIGN
     * calls doP7Sign for "data" and doP1Sign for "pdf". Any other data type or business type sends
     * nothing and leaves the screen as it is.
     */
    private void doCertOpera(String pwd) {
        switch (mAnalysis.getBusiType()) {
            case "SIGN":
            case "LOGIN":
                mPresenter.doLogin(mAnalysis.getQrCodeUid(), pwd, mCaId);
                break;
            case "CAAPPSIGN":
                String type = mAnalysis.getDataType();
                if ("data".equals(type)) {
                    mPresenter.doP7Sign(mAnalysis.getDataBaseId(), pwd, mCaId);
                } else if ("pdf".equals(type)) {
                    mPresenter.doP1Sign(mAnalysis.getDataBaseId(), pwd, mCaId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void doLoginResult(BaseResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // A PIN is saved only after the server accepts it, so a wrong PIN is never kept for
            // later auth dialogs.
            if (mPendingPin != null) {
                SPUtil.put(Config.getCertPin(), mPendingPin);
            }
            // Both checks may launch a setup screen before this activity finishes, so both screens
            // can open after one success.
            isOpenAutoSign();
            isOpenPinFree();
            finish();
        }
    }

    @Override
    public void doSignResult(SignDataResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            if (mPendingPin != null) {
                SPUtil.put(Config.getCertPin(), mPendingPin);
            }
            isOpenAutoSign();
            isOpenPinFree();
            finish();
        }
    }


    @Override
    public void doQueryNoSignResult(BooleanResponse response) {
        // On failure isFree keeps its value and the query still counts as done, so a parked
        // certificate with isFree still false goes to PIN entry.
        if (response.isSuccess()) {
            isFree = response.isBody();
        } else {
            toast(response.getResult_msg());
        }
        isFreeQueried = true;
        if (isCertPending) {
            isCertPending = false;
            if (isFree) {
                showAuthDialog();
            } else {
                showPinDialog();
            }
        }
    }

    private boolean isAutoSign = false;

    /**
     * Opens auto-sign setup only when the UI config allows it, the analysis has enableAutoSign "1"
     * and isAutoSign is false.
     */
    private void isOpenAutoSign() {//是否已经开启自动签
        if (UiConfigUtil.isScanOrOpenAutoSign()) {
            //是否支需要  and  是否配置  and 是否已有自动签
            if ("1".equals(mAnalysis.getEnableAutoSign())
                && !isAutoSign) {
                skip(ScanAutoSignActivity.class);
            }
        }
    }

    /**
     * Filled by getFreeStatusResult; if that answer has not arrived when a request succeeds, it is
     * still false and the pin-free setup screen is offered.
     */
    private boolean isFreeStatus = false;

    /**
     * Offers pin-free setup when the UI config allows it, the analysis has enablePwdFree "1" and
     * pin-free is not already active.
     */
    private void isOpenPinFree() {
        if (UiConfigUtil.isPasswordFreeSan()) {
            //是否支需要  and  是否配置  and 是否已开启免密
            if ("1".equals(mAnalysis.getEnablePwdFree()) && !isFreeStatus) {
                skip(ScanPinFreeActivity.class);
            }
        }
    }


    public void showCertDialog(String contStr) {
        // This guard keeps the apply dialog from stacking when getCertResult and a tap both report
        // an expired certificate.
        if (mCertDialog != null && mCertDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply, null, false);
        builder.setView(root);
        mCertDialog = builder.create();
        mCertDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so only the two buttons close it.
        mCertDialog.setCancelable(false);
        mCertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mCertDialog.show();
        TextView tvContent = root.findViewById(R.id.dialog_tv_content);
        tvContent.setText(contStr);

        TextView tvCancle = root.findViewById(R.id.dialog_tv_cancle);
        tvCancle.setOnClickListener(v -> mCertDialog.dismiss());
        TextView tvComfirm = root.findViewById(R.id.dialog_tv_comfirm);
        tvComfirm.setOnClickListener(v -> {
            mCertDialog.dismiss();
            // DunCertActivity opens on top and this activity stays open beneath it.
            mContext.startActivity(new Intent(mContext, DunCertActivity.class));
        });
    }

    private Cert mCert;
    private AlertDialog mCertDialog;

    @Override
    public void getFreeStatusResult(PinFreeStatusResponse response) {
        if (response.isSuccess()) {
            // Only active == 1 counts as already enabled; a failed response leaves the flag false.
            isFreeStatus = response.getBody().getActive() == 1;
        }
    }


    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_dun_scan_cert;
    }


}

/*
 * Lets the user pick one of their licences after a scanned QR code has been parsed, then confirms
 * the scanned action with either a typed PIN or, in pin-free mode, a one-tap authorisation dialog.
 * The parsed scan arrives through the static field that start sets. initData fires the presenter
 * requests, and their answers come back through the *Result callbacks. isFree, isFreeQueried and
 * isLicencePending link the single-licence shortcut to the asynchronous no-sign query, so
 * whichever answer arrives last opens the confirm dialog. After a successful check the activity
 * may start the auto-sign or pin-free setup screens before it closes.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.view.ViewGroup;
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
import cn.com.torromex.health.adapter.ScanLicencesAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.LicensesResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.mvp.contract.IScanLicencesContract;
import cn.com.torromex.health.mvp.presenter.ScanLicencesPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;

import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

/**
 * 扫一扫选择证照
 */
public class ScanLicencesActivity extends MVPActivity<ScanLicencesPresenter> implements IScanLicencesContract.IScanLicencesView {

    private ListView mListView;
    private ScanLicencesAdapter mAdapter;
    private AlertDialog mCertDialog;
    /**
     * Static, so start can fill it before the activity exists; every callback reads it, and
     * initData closes the activity at once if it is still null.
     */
    private static AnalysisResponse.Analysis mAnalysis;
    /**
     * Id of the licence chosen either by a tap or by the single-licence shortcut; both check
     * requests send it.
     */
    private String mLicencesId = "";
    /**
     * Server answer to the no-sign query; stays false if the query fails or is never made.
     */
    private boolean isFree = false;
    /**
     * True once the no-sign answer is known, or straight away when there is no app id to query
     * with.
     */
    private boolean isFreeQueried = false;
    /**
     * Set when the licence list came back with exactly one entry before the no-sign answer;
     * doQueryNoSignResult clears it and opens the dialog.
     */
    private boolean isLicencePending = false;
    /**
     * True when auto-sign is already active, which stops isOpenAutoSign from offering its setup
     * screen.
     */
    private boolean isAutoSign = false;
    /**
     * True when pin-free signing is already active, which stops isOpenPinFree from offering its
     * setup screen.
     */
    private boolean isFreeStatus = false;

    /**
     * The analysis travels through the static field, not through the Intent extras, so initData
     * reads it from there.
     */
    public static void start(Context context, AnalysisResponse.Analysis analysis) {
        mAnalysis = analysis;
        Intent mIntent = new Intent(context, ScanLicencesActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_scan_licences;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ScanLicencesPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("我的证照");
        mListView = findView(R.id.scan_licences_list_view);
        mListView.setAdapter(mAdapter = new ScanLicencesAdapter(this));
    }

    @Override
    protected void initData() {
        if (mAnalysis == null) {
            finish();
            return;
        }
        // Without an app id no query is sent, so the answer counts as known while isFree stays
        // false, and this always leads to the PIN dialog.
        if (!TextUtils.isEmpty(mAnalysis.getAppId())) {
            mPresenter.doQueryNoSign(mAnalysis.getAppId());
        } else {
            isFreeQueried = true;
        }
        // These four requests run without waiting for each other. The single-licence shortcut in
        // getLicensesResult waits for the no-sign answer.
        mPresenter.getLicenses();
        mPresenter.getAutoSignInfo();
        mPresenter.getFreeStatus();
    }

    @Override
    protected void setListener() {
        addBackListener();

        // The authorisation dialog needs both the global pin-free switch and the server's no-sign
        // answer; a tap made before that answer arrives still sees isFree false and gets the PIN
        // dialog.
        mAdapter.setOnItemClickListener((view, position, item) -> {
            mLicencesId = item.getId();
            if (Config.getPinFree() && isFree) {
                //免签 弹框
                showAuthDialog();
            } else {
                showPinDialog();
            }
        });
    }


    private void showPinDialog() {
        // Busi types other than the three listed send nothing after the PIN is entered, and
        // cancelling the keyboard closes the whole activity, not just the keyboard.
        SccaKeyBoard.create(mContext)
                .setHidden(true)
                .setBgHidden(true)
                .setOutSideClick(true)
                .setTitle("请输入证照密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pin) {
                        switch (mAnalysis.getBusiType()) {
                            case "ElECLOGIN":
                            case "ElECSIGN":    //电子签名
                                mPresenter.doQrCodeCiCheck(pin, mAnalysis.getQrCodeUid(), mLicencesId);
                                break;
                            case "CAAPPELECSIGN":   //pdf签名
                                mPresenter.doQrSignCheck(pin, mAnalysis.getDataBaseId(), "2", mLicencesId);
                                break;
                        }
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

    /**
     * Shows a full-width dialog at the bottom of the screen; confirming sends the same check as
     * the PIN path, and cancelling closes the activity.
     */
    public void showAuthDialog() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View mView = mLayoutInflater.inflate(R.layout.dialog_auth_login, null, false);
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.white);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // A dim amount of 0 leaves the list behind the dialog undimmed.
        layoutParams.dimAmount = 0f;

        dialog.getWindow().setAttributes(layoutParams);

        mView.findViewById(R.id.auth_login_tv_comfirm).setOnClickListener(v -> {
            switch (mAnalysis.getBusiType()) {
                case "ElECLOGIN":
                case "ElECSIGN":
                    mPresenter.doQrCodeCiCheck("", mAnalysis.getQrCodeUid(), mLicencesId);
                    break;
                case "CAAPPELECSIGN":
                    mPresenter.doQrSignCheck("", mAnalysis.getDataBaseId(), "2", mLicencesId);
                    break;
            }
            dialog.dismiss();
        });
        mView.findViewById(R.id.auth_login_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            mContext.finish();
        });
        TextView mTextView = (TextView) mView.findViewById(R.id.auth_login_tv_title);
        TextView mTxtTop = (TextView) mView.findViewById(R.id.auth_login_tv_comfirm);

        // The title and confirm text follow busiType: login wording for the two login/sign types,
        // signing wording for PDF signing.
        switch (mAnalysis.getBusiType()) {
            case "ElECLOGIN":
            case "ElECSIGN":
                mTextView.setText("授权使用该证照登录系统");
                mTxtTop.setText("确认登录");
                break;
            case "CAAPPELECSIGN":
                mTextView.setText("授权使用该证照签署");
                mTxtTop.setText("确认签署");
                break;
        }
    }

    @Override
    public void doQrCodeCiCheckResult(BaseResponse baseResponse) {
        toast(baseResponse.getResult_msg());
        if (baseResponse.isSuccess()) {
            // Both checks run before finish, so both setup screens can be started: for example,
            // enableAutoSign "1" with auto-sign inactive and enablePwdFree "1" with pin-free
            // inactive starts two activities.
            isOpenAutoSign();
            isOpenPinFree();
            finish();
        }
    }

    @Override
    public void doQrSignCheckResult(BaseResponse baseResponse) {
        toast(baseResponse.getResult_msg());
        if (baseResponse.isSuccess()) {
            isOpenAutoSign();
            isOpenPinFree();
            finish();
        }
    }

    private void isOpenAutoSign() {
        if (UiConfigUtil.isScanOrOpenAutoSign()) {
            // If getAutoSignInfoResult has not answered yet, isAutoSign is still false and the
            // setup screen opens.
            if ("1".equals(mAnalysis.getEnableAutoSign()) && !isAutoSign) {
                skip(ScanAutoSignActivity.class);
            }
        }
    }

    private void isOpenPinFree() {
        if (UiConfigUtil.isPasswordFreeSan()) {
            if ("1".equals(mAnalysis.getEnablePwdFree()) && !isFreeStatus) {
                skip(ScanPinFreeActivity.class);
            }
        }
    }

    @Override
    public void doQueryNoSignResult(BooleanResponse baseResponse) {
        if (baseResponse.isSuccess()) {
            isFree = baseResponse.isBody();
        } else {
            toast(baseResponse.getResult_msg());
        }
        isFreeQueried = true;
        // A pending flag is only set while the global pin-free switch is on, so only isFree needs
        // checking here.
        if (isLicencePending) {
            isLicencePending = false;
            if (isFree) {
                showAuthDialog();
            } else {
                showPinDialog();
            }
        }
    }

    @Override
    public void getLicensesResult(LicensesResponse baseResponse) {
        if (baseResponse.isSuccess()) {
            // A null or empty body opens the application prompt and leaves the adapter's data
            // unchanged.
            boolean hasApply = baseResponse.getBody() != null && !baseResponse.getBody().isEmpty();
            if (!hasApply) {
                showCertDialog("未检测到有效证照，请前往申请或更新证照");
                return;
            }
            mAdapter.setData(baseResponse.getBody());
            // With exactly one licence it is chosen without a tap: pin-free switch on and no
            // answer yet → wait (pending); switch on and isFree true → authorisation dialog;
            // anything else → PIN dialog.
            if (baseResponse.getBody().size() == 1) {
                mLicencesId = baseResponse.getBody().get(0).getId();
                if (Config.getPinFree() && !isFreeQueried) {
                    isLicencePending = true;
                } else if (Config.getPinFree() && isFree) {
                    //免签 弹框
                    showAuthDialog();
                } else {
                    showPinDialog();
                }
            }
        } else {
            toast(baseResponse.getResult_msg());
        }
    }

    @Override
    public void getAutoSignInfoResult(AutoSignResponse baseResponse) {
        // A null body counts as not active; a failed request keeps the earlier value.
        if (baseResponse.isSuccess()) {
            if (baseResponse.getBody() == null) {
                isAutoSign = false;
            } else {
                isAutoSign = baseResponse.getBody().getActive() == 1;
            }
        } else {
            toast(baseResponse.getResult_msg());
        }
    }

    public void showCertDialog(String msg) {
        // Stops a second copy of the prompt from stacking on one that is already visible.
        if (mCertDialog != null && mCertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View mView = mLayoutInflater.inflate(R.layout.dialog_apply, null, false);
        mBuilder.setView(mView);
        mCertDialog = mBuilder.create();
        mCertDialog.setCanceledOnTouchOutside(false);
        mCertDialog.setCancelable(false);
        mCertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mCertDialog.show();
        ((TextView) mView.findViewById(R.id.dialog_tv_content)).setText(msg);
        // Cancel only dismisses the prompt and leaves the empty list showing; confirm either
        // fetches personnel data or opens LicensesActivity.
        mView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> mCertDialog.dismiss());
        mView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mCertDialog.dismiss();
            if (UiConfigUtil.isElectBaseData()) {
                mPresenter.getElectBaseInfo();
            } else {
                LicensesActivity.start(mContext, 1);
            }
        });
    }

    @Override
    public void getElectBaseInfoResult(ElectBaseInfoResponse baseResponse) {
        // Routes the user using only the first doctor record and then the first nurse record. If
        // both lists are empty, the upload screen opens. For the doctor: licensed or status 2
        // opens LicensesActivity, and status 1 or 3 opens the apply-state screen. Any other status
        // falls through to the nurse check. For example, an empty doctor list with nurse status 3:
        // get(0) throws, the exception is caught and printed, and the nurse block opens
        // ElectApplyStateActivity.
        if (baseResponse.isSuccess()) {
            if (baseResponse.getBody().getNURSE().isEmpty() && baseResponse.getBody().getDOCTOR().isEmpty()) {
                //未找到人员，添加人员
                ElectUploadActivity.start(mContext);
            } else {
                //有医生 需要判断
                try {
                    ElectBaseInfoResponse.DOCTOR doctor = baseResponse.getBody().getDOCTOR().get(0);
                    int doctorStatus = doctor.getStatus();
                    if (doctor.isLicensed()) {
                        LicensesActivity.start(mContext, 1);
                        return;
                    }
                    // 其他状态继续判断护士
                    switch (doctorStatus) {
                        case 1:
                        case 3:
                            ElectApplyStateActivity.start(mContext
                                    , ElectBaseInfo.builder()
                                            .status(doctor.getStatus())
                                            .remark(doctor.getRemark())
                                            .name(doctor.getCategory())
                                            .realName(doctor.getDoctorName())
                                            .level(doctor.getDoctorParcticelevel())
                                            .categoryCode(doctor.getCode())
                                            .build());
                            return;
                        case 2:
                            LicensesActivity.start(mContext, 1);
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The nurse block returns after its switch whatever the status, so a status
                // outside 1–3 simply does nothing.
                try {
                    //有护士 需要判断
                    ElectBaseInfoResponse.NURSE nurse = baseResponse.getBody().getNURSE().get(0);
                    int nurseStatus = baseResponse.getBody().getNURSE().get(0).getStatus();
                    if (nurse.isLicensed()) {
                        LicensesActivity.start(mContext, 1);
                        return;
                    }
                    switch (nurseStatus) {
                        case 1:
                        case 3:
                            ElectApplyStateActivity.start(mContext
                                    , ElectBaseInfo.builder()
                                            .status(nurse.getStatus())
                                            .remark(nurse.getRemark())
                                            .name(nurse.getCategory())
                                            .realName(nurse.getNurseName())
                                            .level(nurse.getNurseTechpost())
                                            .categoryCode(nurse.getCode())
                                            .build());
                            break;
                        case 2:
                            LicensesActivity.start(mContext, 1);
                            break;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            toast(baseResponse.getResult_msg());
        }
    }

    @Override
    public void getFreeStatusResult(PinFreeStatusResponse baseResponse) {
        if (baseResponse.isSuccess()) {
            isFreeStatus = baseResponse.getBody().getActive() == 1;
        }
    }
}

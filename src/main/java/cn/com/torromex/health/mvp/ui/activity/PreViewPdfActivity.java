/*
 * Shows a signing document's PDF and shows or hides the sign, QR, abandon and abandoned-stamp
 * controls based on the document's process, sign and valid statuses. initData sends presenter
 * requests for the receiver list, the no-PIN query, the certificate check (only when mobile
 * certificates are configured) and the PDF file. Each answer comes back through its matching
 * ...Result callback, which fills fields that the click handlers and dialogs read later, such as
 * isFree, mReceivers and mSignFinish. Signing and abandoning collect a PIN or a confirmation, then
 * call the presenter. A successful sign or abandon result replaces mSignData and closes the
 * screen. beforeSetView has to run before initView, because initView reads mSignData straight
 * away.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.SignProcessAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPreViewPdfContract;
import cn.com.torromex.health.mvp.presenter.PreViewPdfPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.SccaText;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;
import java.util.List;

/**
 * Shows a signing document as a PDF and offers sign, abandon or QR actions depending on its
 * status. The document comes from the static field set by start(), or from the Intent once the
 * process has been restarted.
 */
public class PreViewPdfActivity extends MVPActivity<PreViewPdfPresenter> implements IPreViewPdfContract.IPreViewPdfView {

    private PDFView mPdfView;
    /**
     * Set by start() and replaced by the sign and abandon results. After a restart of the process
     * it is taken again from the Intent that start() made.
     */
    private static SignData mSignData;
    /**
     * Made visible once the PDF has loaded, then rewritten on every page change with a 1-based
     * page number over the page count.
     */
    private TextView mTvPdfIndex;
    /**
     * mSignFinish is true when the receiver response reports sign status 3, and it drives the
     * finished mark in the process dialog. isFree holds the no-PIN answer and stays false until
     * doQueryNoSignResult succeeds, or for good when the document has no appId.
     */
    private boolean mSignFinish, isFree = false;
    /**
     * Container for the action buttons; initView hides it unless one of the statuses calls for an
     * action.
     */
    private View mBottomOpera;
    /**
     * Held so that showCertDialog(String) can see whether an earlier dialog is still showing and
     * skip building another one.
     */
    private AlertDialog mCertDialog;

    /**
     * Stamp shown in place of the action bar when the document's valid flag is 2.
     */
    private ImageView mImgCancel;
    private SccaText mTvSign, mTvCancel, mTvQr;

    /**
     * Entries for the signing process dialog: the receivers from the server, plus one built entry
     * with process status -1 when an invalidation record is present.
     */
    private List<ReceiversResponse.Receivers> mReceivers;

    /**
     * The data is passed through the static field before the activity launches, and in the
     * Intent for a restarted process.
     */
    public static void start(Context from, SignData signData) {
        mSignData = signData;
        // The document travels as a Serializable extra under "signData", the same key
        // beforeSetView reads back.
        from.startActivity(new Intent(from, PreViewPdfActivity.class).putExtra("signData", signData));
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        if (mSignData == null) {
            mSignData = (SignData) getIntent().getSerializableExtra("signData");
        }
        // Created here so that it exists before initData and the listeners use it.
        mPresenter = new PreViewPdfPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_pre_view_pdf;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(mSignData.getFileName());
        mPdfView = findView(R.id.preview_pdf_view);
        mTvPdfIndex = findView(R.id.preview_pdf_index);

        mBottomOpera = findView(R.id.preview_bottom_opera);
        mImgCancel = findView(R.id.preview_img_cancel);
        mTvSign = findView(R.id.preview_tv_sign);
        mTvCancel = findView(R.id.preview_tv_cancel);
        mTvQr = findView(R.id.preview_tv_qr);

        // Every control starts hidden and the checks below show some again; later checks win, so
        // the valid flag overrides whatever the statuses made visible.
        mBottomOpera.setVisibility(View.GONE);
        mTvSign.setVisibility(View.GONE);
        mTvQr.setVisibility(View.GONE);
        mTvCancel.setVisibility(View.GONE);
        mImgCancel.setVisibility(View.GONE);

        // Process status 2 means the document can be signed by this user, so the sign button is
        // shown.
        if (mSignData.getProcessStatus() == 2) {
            mBottomOpera.setVisibility(View.VISIBLE);
            mTvSign.setVisibility(View.VISIBLE);
        }
        // Sign status 2 adds the QR action, 3 adds abandon, and anything else leaves abandon
        // hidden. For example, process status 2 with sign status 3 shows both sign and abandon in
        // the bar.
        switch (mSignData.getSignStatus()) {
            case 2:
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvQr.setVisibility(View.VISIBLE);
                mTvCancel.setVisibility(View.GONE);
                break;
            case 3:
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvCancel.setVisibility(View.VISIBLE);
                break;
            default:
                mTvCancel.setVisibility(View.GONE);
                break;
        }
        // A valid flag of 2 hides the whole bar, even if the steps above made it visible, and
        // shows the stamp instead.
        if (2 == mSignData.getValid()) { //废弃
            mBottomOpera.setVisibility(View.GONE);
            mImgCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Each request answers through its own callback. A tap on sign before doQueryNoSignResult
        // arrives therefore sees isFree as false.
        mPresenter.getReveivers(mSignData.getId());
        // The no-PIN query is skipped when appId is empty, which leaves isFree false.
        if (!TextUtils.isEmpty(mSignData.getAppId()))
            mPresenter.doQueryNoSign(mSignData.getAppId());
        // The certificate check only applies to mobile certificates; its answer goes to
        // getCertUnResult.
        if (UiConfigUtil.isMobileCert()) {
            mPresenter.getCertUn(mSignData.getCaId());
        }
        mPresenter.getPdf(mSignData.getFileUid());
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvCancel.setOnClickListener(v -> {
            // The banned-certificate setting blocks the action before any keyboard or dialog
            // opens.
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // With mobile certificates, the PIN is checked through pinCheckWithUsername against
            // the user name linked to the document's caId before abandon is requested. Otherwise a
            // confirmation dialog stands in for the PIN.
            if (UiConfigUtil.isMobileCert()) {
                SccaKeyBoard.create(mContext)
                        .setHidden(true)
                        .setOutSideClick(true)
                        .setTitle("请输入证书密码")
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pin) {
                                String userName = UserDunUtil.getUserName(mSignData.getCaId());
                                DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), pin, new CallBack() {
                                    @Override
                                    public void onSuccess(String res) {
                                        // Abandon is requested only when res is the literal "true".
                                        if ("true".equals(res)) {
                                            mPresenter.doAbabdonSign(mSignData.getId());
                                        } else {
                                            toast("密码错误");
                                        }
                                    }

                                    @Override
                                    public void onError(String errCode) {
                                        // ErrorUtil turns the service's error code into a message.
                                        toast(ErrorUtil.getErrorMsg(errCode));
                                    }
                                });
                            }

                            @Override
                            public void finish() {
                                toast("用户取消");
                            }
                        }).build().show();
            } else {
                showAbabdonDialog();
            }
        });

        // Opens the QR screen for this document's id and closes this screen.
        mTvQr.setOnClickListener(v -> {
            QRActivity.start(mContext, mSignData.getId());
            finish();
        });

        mTvSign.setOnClickListener(v -> {
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // The keyboard is preset with the stored certificate PIN, with the stored fingerprint
            // and face PINs when biometric signing is on, and with online-free mode only when the
            // config allows free PIN and the server marked this document free.
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            // Mobile-certificate path: an empty PIN in free mode means none was
                            // entered, so a second keyboard asks for one and checks it. Any other
                            // PIN goes straight to doQueryP1Sign.
                            if (UiConfigUtil.isMobileCert()) {
                                if (Config.getPinFree() && isFree && TextUtils.isEmpty(pin)) {
                                    SccaKeyBoard.create(mContext)
                                            .setHidden(true)
                                            .setOutSideClick(true)
                                            .setTitle("请输入证书密码")
                                            .addListener(new SccaKeyBoard.OnResultListener() {
                                                @Override
                                                public void result(String pin1) {
                                                    DunService.getInstance().pinCheckWithUsername(UserDunUtil.getUserName(mSignData.getCaId()), SCCACertAlgType.SM2(), pin1, new CallBack() {
                                                        @Override
                                                        public void onSuccess(String res) {
                                                            if ("true".equals(res)) {
                                                                // The verified PIN is saved under the certificate
                                                                // PIN key, so later keyboards receive it through
                                                                // setDefault.
                                                                SPUtil.put(Config.getCertPin(), pin1);
                                                                mPresenter.doQueryP1Sign(mSignData.getId(), pin1, mSignData.getCaId());
                                                            } else {
                                                                toast("密码错误");
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(String s) {
                                                            toast(ErrorUtil.getErrorMsg(s));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void finish() {
                                                    toast("用户取消");
                                                }
                                            }).build().show();
                                } else {
                                    // Here the PIN goes to the presenter without a local check,
                                    // and doP1SignResult reports the outcome.
                                    mPresenter.doQueryP1Sign(mSignData.getId(), pin, mSignData.getCaId());
                                }
                            } else {
                                // Non-mobile path: the organisation record stored under "USERORG"
                                // supplies the id that doPdfSign needs next to the PIN.
                                UserOrgResponse.UserOrg body = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
                                mPresenter.doPdfSign(mSignData.getId(), body.getId(), pin);
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    }).setFinger(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFacePin(), String.class))
                    .setOnLineFree(Config.getPinFree() && isFree)
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class)).build().show();
        });
    }

    @Override
    public void getCertUnResult(CertResponse body) {
        // Only a successful response is examined; a failed one produces no message.
        if (body.isSuccess()) {
            //未申请
            boolean isEmpty = body.getBody() == null || body.getBody().isEmpty();
            if (isEmpty) {
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }
            // An expired flag of "1" blocks with the apply dialog, while an updated flag of "1"
            // below only warns with a toast.
            if ("1".equals(body.getBody().get(0).getExpired())) {
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }
            if ("1".equals(body.getBody().get(0).getUpdated())) {
                toast("证书即将过期,请前往更新证书");
            }
        }
    }

    @Override
    public void doAbabdonSignResult(SignDataResponse body) {
        // The server message is shown whether or not the abandon succeeded; the screen closes only
        // on success.
        toast(body.getResult_msg());
        if (body.isSuccess()) {
            // The static field takes the server's returned record before the screen closes.
            mSignData = body.getBody();
            finish();
        }
    }

    @Override
    public void getPdfResult(String path) {
        // The path names a local file that loadPdf opens.
        loadPdf(path);
    }

    private void loadPdf(String path) {
        // Pages scroll vertically and snap one at a time, each fitted to the view width, with
        // double-tap zoom turned off.
        mPdfView.fromFile(new File(path))
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .defaultPage(0)
                .fitEachPage(true)
                .pageFitPolicy(FitPolicy.WIDTH)
                .autoSpacing(true)
                .pageSnap(true)
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .onError(e -> {
                    // A load failure only toasts and logs the exception message; the page index
                    // stays hidden or unchanged.
                    toast("加载PDF异常");
                    LogUtils.info("加载PDF异常:" + e.getMessage());
                })
                .onPageChange((page, pageCount) -> mTvPdfIndex.setText((page + 1) + "/" + pageCount))
                .onLoad((ps) -> {
                    // The index appears only after loading. onPageChange converts the 0-based page
                    // to 1-based, so page 0 of 12 shows 1/12.
                    mTvPdfIndex.setVisibility(View.VISIBLE);
                })
                .load();
    }

    @Override
    public void doPdfSignResult(SignDataResponse body) {
        // Result of the non-mobile sign: the message is always shown, and on success the record is
        // replaced and the screen closes.
        toast(body.getResult_msg());
        if (body.isSuccess()) {
            mSignData = body.getBody();
            finish();
        }
    }

    @Override
    public void getReveiversResult(ReceiversResponse body) {
        if (body.isSuccess()) {
            // Sign status 3 on the document base marks the whole process finished, which shows the
            // finished mark in the process dialog.
            mSignFinish = body.getBody().getDataBase().getSignStatus() == 3;
            mReceivers = body.getBody().getReceivers();
            ReceiversResponse.InvalidDataInfo idi = body.getBody().getInvalidDataInfo();
            // An invalidation record is turned into an extra entry with process status -1 and
            // appended after the real receivers, so the dialog lists it last.
            if (idi != null) {
                ReceiversResponse.Receivers receivers = new ReceiversResponse.Receivers();
                receivers.setProcessStatus(-1);
                receivers.setUname(idi.getUname());
                receivers.setCreateTime(idi.getCreateTime());
                receivers.setDataBaseId(idi.getDataBaseId());
                receivers.setId(idi.getId());
                mReceivers.add(receivers);
            }
            // The title action that opens the process dialog is added only when at least one entry
            // exists, counting the built one.
            if (!mReceivers.isEmpty()) {
                // 0xff000000 is opaque black for the title action text.
                setDis2Title(0xff000000, "签署流程", v -> {
                    showSignProcessDialog();
                });
            }
        } else {
            toast(body.getResult_msg());
        }
    }

    @Override
    public void doQueryNoSignResult(BooleanResponse body) {
        if (body.isSuccess()) {
            // Updated only on success; a failed query leaves the earlier value, false at first.
            isFree = body.isBody();
        }
    }

    @Override
    public void getCertCiResult(UserOrgCiResponse body) {
        if (body.isSuccess()) {
            // Copies the certificate, CI and seal counts into the stored USERORG record and saves
            // it, so checkCertAndLicenses reads the new counts.
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            userOrg.setCertNumber(body.getBody().getCertNumber());
            userOrg.setCiNumber(body.getBody().getCiNumber());
            userOrg.setSealNumber(body.getBody().getSealNumber());
            SPUtil.put("USERORG", userOrg);
            checkCertAndLicenses();
        }
    }

    @Override
    public void doP1SignResult(SignDataResponse body) {
        toast(body.getResult_msg());
        // Result of the mobile-certificate sign: same handling as the other sign and abandon
        // results.
        if (body.isSuccess()) {
            mSignData = body.getBody();
            finish();
        }
    }

    /**
     * Confirm dismisses the dialog and then requests abandon for the current id; cancel or a tap
     * outside only dismisses it.
     */
    public void showAbabdonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_ababdon, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The window exists once create has run, so the background is set before show.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            mPresenter.doAbabdonSign(mSignData.getId());
        });
    }

    public void showSignProcessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign_process, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();

        ImageView img = view.findViewById(R.id.adapter_sign_process_img_finish);
        // INVISIBLE rather than GONE keeps the mark's space in the layout when the process is not
        // finished.
        img.setVisibility(mSignFinish ? View.VISIBLE : View.INVISIBLE);

        view.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());

        ListView lv = view.findViewById(R.id.dialog_lv);
        SignProcessAdapter adapter = new SignProcessAdapter(mContext);
        lv.setAdapter(adapter);
        // Entries are set after the adapter is attached, in mReceivers order, so the list fills as
        // soon as the data arrives.
        adapter.setData(mReceivers);
    }

    /**
     * A certificate count of 0 is checked before the seal count, so with both at 0 only the
     * certificate dialog appears. A missing USERORG record shows nothing, and any exception is
     * printed and swallowed.
     */
    public void checkCertAndLicenses() {
        try {
            UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
            if (null != userOrg) {
                int certCount = userOrg.getCertNumber();
                int sealCount = userOrg.getSealNumber();
                if (certCount == 0) {
                    showCertDialog(2);
                    return;
                }
                if (sealCount == 0) {
                    showCertDialog(4);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 2 asks for a certificate and its confirm opens CloudCertApplyActivity; flag 4 asks for
     * a seal and opens SignetApplyActivity. Any other flag shows empty text, and confirm then only
     * dismisses.
     */
    private void showCertDialog(int flag) {
        String content = "";
        switch (flag) {
            case 2:
                content = "暂无证书,去申请";
                break;
            case 4:
                content = "暂无印章,去申请";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Neither an outside tap nor back closes it; the user has to choose cancel or confirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(content);
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            switch (flag) {
                case 2:
                    skip(CloudCertApplyActivity.class);
                    break;
                case 4:
                    skip(SignetApplyActivity.class);
                    break;
            }
        });
    }

    public void showCertDialog(String content) {
        // Returns early while an earlier dialog is still showing, so repeated certificate checks
        // do not stack dialogs.
        if (mCertDialog != null && mCertDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply, null, false);
        builder.setView(view);
        mCertDialog = builder.create();
        mCertDialog.setCanceledOnTouchOutside(false);
        mCertDialog.setCancelable(false);
        mCertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mCertDialog.show();

        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(content);
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            mCertDialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mCertDialog.dismiss();
            // Confirm leaves this screen open underneath and starts DunCertActivity to apply for
            // or update the certificate.
            mContext.startActivity(new Intent(mContext, DunCertActivity.class));
        });
    }

}

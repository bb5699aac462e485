/*
 * Shows the PDF named by a scanned QR code and lets the user sign it through the PIN keyboard,
 * which also offers fingerprint, face and online pin-free options. The parsed scan arrives through
 * the public static field that start sets. initData asks the presenter for the PDF file and for
 * the no-sign status in parallel; the callbacks load the document and record isFree. Tapping sign
 * builds the keyboard with whatever isFree holds at that moment, and a successful check closes the
 * activity.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.mvp.contract.IScanPdfContract;
import cn.com.torromex.health.mvp.presenter.ScanPdfPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;

/**
 * 扫一扫签署PDF
 */
public class ScanPdfActivity extends MVPActivity<ScanPdfPresenter> implements IScanPdfContract.IScanPdfView {

    private PDFView mPdfView;
    /**
     * Public and static, filled by start before launch; initData closes the activity if it is
     * null.
     */
    public static AnalysisResponse.Analysis mAnalysis;
    private TextView mTvPdfIndex;
    /**
     * False until doQueryNoSignResult reports success, so a sign tap before that answer offers no
     * online pin-free option.
     */
    private boolean isFree;

    public static void start(Context context, AnalysisResponse.Analysis analysis) {
        mAnalysis = analysis;
        Intent mIntent = new Intent(context, ScanPdfActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_scan_pdf;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ScanPdfPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("签署PDF");
        mPdfView = findView(R.id.scan_pdf_pdf_view);
        mTvPdfIndex = findView(R.id.scan_pdf_pdf_index);
    }

    @Override
    protected void initData() {
        if (mAnalysis == null) {
            finish();
            return;
        }
        mPresenter.getPdf(mAnalysis.getFileUid());
        mPresenter.doQueryNoSign(mAnalysis.getAppId());
    }

    @Override
    protected void setListener() {
        addBackListener();

        findView(R.id.scan_pdf_tv_sign).setOnClickListener(v -> {
            // The ban-cert switch blocks signing before the keyboard even opens.
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // Unlike the licence screen, cancelling here only shows a toast and leaves the
            // activity open for another attempt. The biometric options are enabled by UI config
            // and get the stored fingerprint and face values from SPUtil.
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            mPresenter.doQrSignCheck(pin, mAnalysis.getDataBaseId(), mAnalysis.getQrCodeUid());
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }

                    })
                    .setFinger(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFingerPin(), String.class))   //指纹
                    .setFace(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFacePin(), String.class))       //人脸
                    .setOnLineFree(Config.getPinFree() && isFree)   //在线免签
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .build()
                    .show();
        });
    }

    @Override
    public void getPdfResult(String path) {
        loadPdf(path);
    }

    /**
     * 加载pdf
     */
    private void loadPdf(String path) {
        // Pages scroll vertically, each fitted to the view width, and snap one page at a time.
        mPdfView.fromFile(new File(path))
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .defaultPage(0)
                .fitEachPage(true)           // fit each page to the view, else smaller pages are scaled relative to largest page.
                .pageFitPolicy(FitPolicy.WIDTH)
                .autoSpacing(true)
                .pageSnap(true)
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .onError(t -> {
                    toast("加载PDF异常");
                    LogUtils.info("加载PDF异常:" + t.getMessage());
                }) // 页面更改监听器
                .onPageChange((page, pageCount) -> mTvPdfIndex.setText((page + 1) + "/" + pageCount))
                .onLoad(nbPages -> {
                    //   设置页面指示器
                    mTvPdfIndex.setVisibility(View.VISIBLE);
                })
                .load();
    }

    @Override
    public void doQrSignCheckResult(BaseResponse baseResponse) {
        toast(baseResponse.getResult_msg());
        if (baseResponse.isSuccess()) {
            finish();
        }
    }

    @Override
    public void doQueryNoSignResult(BooleanResponse baseResponse) {
        if (baseResponse.isSuccess()) {
            isFree = baseResponse.isBody();
        } else {
            toast(baseResponse.getResult_msg());
        }
    }


}

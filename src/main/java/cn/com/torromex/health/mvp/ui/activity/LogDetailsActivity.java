/*
 * Shows the details of one signing record, identified by a transaction id passed through start.
 * initData asks LogPresenter for the details, and getLogDetailsResult picks a display from the
 * body type. For "data" the signed text is shown, either in a scrolled TextView or, if it is long,
 * in a WebView. For "pdf" the presenter is asked for the file, and getPdfResult renders the
 * returned local path in a PDFView with a page counter. The class implements the shared log view
 * interface, so it also carries an empty list callback.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.LogDetailsResponse;
import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.health.mvp.contract.ILogContract;
import cn.com.torromex.health.mvp.presenter.LogPresenter;
import cn.com.torromex.util.LogUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;

/**
 * 功能描述：日志详情
 *
 */
public class LogDetailsActivity extends MVPActivity<LogPresenter> implements ILogContract.ILogView{

    private View mDataView;
    private ScrollView mSvSign;//Scroll包裹的文本签名

    private TextView mTvSign;
    private WebView mWebSign;//Web的文本签名
    private View mPdfRoot;
    private PDFView mPdfView;
    private TextView mTvPdfIndex;

    private String mTransId;//签名TransId

    public static void start(Context context, String transId) {
        Intent intent = new Intent(context, LogDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("transId", transId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // finish() only schedules the close. This method still goes on to build the presenter, and
        // mTransId stays null.
        try{
            mTransId = getIntent().getExtras().getString("transId");
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        mPresenter = new LogPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("签名详情");

        mDataView = findView(R.id.log_details_data);
        mSvSign = findView(R.id.log_details_sv_tosign);
        mTvSign = findView(R.id.log_details_tv_tosign);
        mWebSign = findView(R.id.log_details_web_tosign);

        mPdfRoot = findView(R.id.log_details_pdf);
        mPdfView = findView(R.id.log_details_pdf_view);
        mTvPdfIndex = findView(R.id.log_details_pdf_index);
    }

    @Override
    protected void initData() {
        // The answer comes back through getLogDetailsResult.
        mPresenter.getLogDetails(mTransId);
    }

    @Override
    protected void setListener() {
        addBackListener();

    }

    /**
     * 回调：获取日志详情
     *
     * @param response
     */
    @Override
    public void getLogDetailsResult(LogDetailsResponse response) {
        if(response.isSuccess()){
            // The type is lower-cased before comparing, so "DATA" or "Pdf" also match. Any type
            // other than data or pdf leaves both panes unchanged.
            if("data".equals(response.getBody().getType().toLowerCase())){
                mDataView.setVisibility(View.VISIBLE);
                mPdfRoot.setVisibility(View.GONE);
                String toSignData = response.getBody().getToSign();
                // A null or empty original shows a toast and makes neither the WebView nor the
                // ScrollView visible.
                if(TextUtils.isEmpty(toSignData)){
                    toast("签名原文为空");
                }else{
                    // The threshold is 10240 characters. A 10239-character text goes to the
                    // TextView in the ScrollView, while a 10240-character text goes to the
                    // WebView.
                    if(toSignData.length() >= 10240){
                        mWebSign.setVisibility(View.VISIBLE);
                        WebSettings settings = mWebSign.getSettings();
                        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        settings.setJavaScriptEnabled(true);
                        settings.setAllowFileAccess(true);
                        settings.setSupportZoom(true);
                        settings.setDatabaseEnabled(true);
                        settings.setAllowFileAccess(true);
                        settings.setLoadWithOverviewMode(true);
                        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        settings.setDomStorageEnabled(true);
                        settings.setAllowUniversalAccessFromFileURLs(true);
                        settings.setDefaultTextEncodingName("UTF-8");

                        mWebSign.setWebChromeClient(new WebChromeClient());
                        // htmlEncode escapes characters such as < and &, so the signed text is
                        // shown literally instead of being parsed as markup. break-all lets long
                        // unbroken strings wrap inside the page width.
                        String htmlContent = "<p style=\"word-break:break-all\">" + TextUtils.htmlEncode(toSignData) + "</p>";
                        // The HTML string is loaded directly with no base URL or history URL. The
                        // charset is declared in the MIME type and again as the encoding.
                        mWebSign.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "UTF-8", null);
                    }else{
                        mSvSign.setVisibility(View.VISIBLE);
                        mTvSign.setText(response.getBody().getToSign());
                    }
                }
            }else if("pdf".equals(response.getBody().getType().toLowerCase())){
                mPdfRoot.setVisibility(View.VISIBLE);
                mDataView.setVisibility(View.GONE);
                // Only the file uid is sent. The presenter reports the downloaded file's local
                // path through getPdfResult.
                mPresenter.getPdf(response.getBody().getFileUid());
            }
        }else{
            toast(response.getResult_msg());
        }
    }

    /**
     * 回调：获取Pdf
     *
     * @param pdfPath
     */
    @Override
    public void getPdfResult(String pdfPath) {
        loadPdf(pdfPath);
    }

    private void loadPdf(String pdfPath){
        // PDFView reports page as zero-based, so the counter adds one: the first of five pages
        // reads "1/5". The counter becomes visible only once onLoad fires. A load error shows a
        // toast and logs the message instead.
        mPdfView.fromFile(new File(pdfPath))
                .enableSwipe(true) // 允许滑动
                .swipeHorizontal(false) // 垂直显示pdf
                .enableDoubletap(false) // 不允许双击缩放
                .defaultPage(0)
                .fitEachPage(true)//自适应每页大小
                .pageFitPolicy(FitPolicy.WIDTH) // 适应宽度
                .autoSpacing(true) // 自动排列每页PDF的间隔
                .pageSnap(true) // 精确显示每页
                .enableAnnotationRendering(true) // 渲染注释
                .onError(t -> {
                    toast("加载PDF异常");
                    LogUtils.info("加载PDF异常:"+t.getMessage());
                })
                .onPageChange((page, pageCount) -> mTvPdfIndex.setText((page + 1) + "/" + pageCount))
                .onLoad(nbPages -> mTvPdfIndex.setVisibility(View.VISIBLE))
                .load(); // 加载
    }

    /**
     * Required by ILogView. This screen only requests details, so the list result is ignored.
     */
    @Override
    public void getLogListResult(LogResponse response) {

    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_log_details;
    }
}

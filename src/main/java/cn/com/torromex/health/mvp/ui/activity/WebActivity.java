/*
 * Shows either a web page or server-supplied HTML in a WebView under a title. Each of the three
 * start overloads puts a title plus one of a protocol type, a CA record or a URL into the intent
 * extras. beforeSetView reads all four keys back and creates the presenter, and initView sets up
 * the WebView. initData then picks the source in order: protocol type, then URL, then CA record.
 * Protocol and CA requests go through the presenter, whose reply reaches getProtocolResult and is
 * rendered as HTML, while a progress bar tracks loading and is hidden on completion or error.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IWebContract;
import cn.com.torromex.health.mvp.presenter.WebPresenter;

import com.yc.statusbar.bar.StateAppBar;

public class WebActivity extends MVPActivity<WebPresenter> implements IWebContract.IWebView {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mTitle;
    private String mUrl;
    /**
     * Set only by the protocol-type start overload; when present it wins over the URL and CA
     * record in initData.
     */
    private ProtocolType mProtocolType;
    /**
     * Set only by the CA start overload and read last in initData.
     */
    private CAResponse.CA mCa;
    public static void start(Context context, String title, ProtocolType protocolType){
        Intent intent=new Intent(context,WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putSerializable("type",protocolType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void start(Context context, String title, CAResponse.CA ca){
        Intent intent=new Intent(context,WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putSerializable("ca",ca);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void start(Context context, String title, String url){
        Intent intent=new Intent(context,WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("url",url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void beforeSetView(){
        super.beforeSetView();
        // Each extra is read in its own try block. A null extras bundle or a failed cast then
        // leaves only that one field null instead of skipping the reads after it.
        try{
            mTitle = getIntent().getExtras().getString("title");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            mProtocolType = (ProtocolType)getIntent().getExtras().getSerializable("type");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            mUrl = getIntent().getExtras().getString("url");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            mCa=(CAResponse.CA)getIntent().getExtras().getSerializable("ca");
        }catch (Exception e){
            e.printStackTrace();
        }

        // The presenter is created here so that initData and the protocol requests have it.
        mPresenter = new WebPresenter(this);
    }
    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(mTitle);
        initWebView();
        // The progress bar is looked up after the clients are attached, but the clients only touch
        // it from load callbacks, which follow the load started in initData.
        mProgressBar = findViewById(R.id.processBar);
    }

    private void initWebView() {
        mWebView = findView(R.id.web);
        WebSettings settings = mWebView.getSettings();

        // 支持js
        settings.setJavaScriptEnabled(true);

        //设置支持缩放
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);

        //启用webview本地存储
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network rather than reuse cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Pages loaded from file URLs may not read content from other file URLs or from any other
        // origin.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("UTF-8");

        mWebView.setWebChromeClient(new DWebChromeClient());

        mWebView.setWebViewClient(new DWebClient());
    }

    public class DWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            // Progress reaches 100 when the page finishes. The bar is then hidden and nothing in
            // this class shows it again.
            if (newProgress >= 100)
                mProgressBar.setVisibility(View.GONE);
        }
    }

    public class DWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link followed inside the page loads in this same WebView. Returning true tells
            // the WebView that the host has handled the navigation itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is also called for failed sub-resources, so a single failed image also
            // hides the bar and shows the toast.
            super.onReceivedError(view, request, error);
            mProgressBar.setVisibility(View.GONE);
            toast("加载网页失败，请检查网络或稍后重试");
        }
    }

    @Override
    protected void initData() {
        // Checked in priority order. Because each start overload sets only one of the three
        // fields, exactly one branch runs for intents built by them, and none runs if all three
        // are null.
        if (mProtocolType != null)
            mPresenter.getProtocol(mProtocolType.getText());
        else if (null != mUrl){
            mWebView.loadUrl(mUrl);
        }else if (null != mCa){
            // Passes the fixed value 4 together with the CA record's id. The reply arrives in
            // getProtocolResult like the protocol-type request.
            mPresenter.getProtocol(4,mCa.getId());
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, its history cleared and its child views detached before
        // destroy(), all ahead of the activity's own teardown.
        if (null != mWebView){
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void getProtocolResult(ProtocolResponse result) {
        if (result.isSuccess()) {
            // The HTML body is loaded as UTF-8 text with about:blank as its base, so relative
            // links in it have no server to resolve against. A failed reply shows only the
            // server's message.
            mWebView.loadDataWithBaseURL("about:blank", result.getBody().getProtocolContent(), "text/html", "UTF-8",null);
        } else {
            toast(result.getResult_msg());
        }
    }
}

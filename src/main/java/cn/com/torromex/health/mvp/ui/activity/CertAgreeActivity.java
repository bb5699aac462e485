/*
 * Shows a certificate application agreement that the user must scroll through before applying.
 * start() passes the operation, certificate type, validity text and CA name as extras and expects
 * a result. Name and card number come from the stored USER record, and the type decides which
 * certificate panels appear. The presenter then loads protocol 4 into a WebView. Reaching the
 * bottom of the scroll view enables the apply button, which saves the agreement and returns
 * RESULT_OK with the response, while either back path returns -1086.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.ICertAgreeContract;
import cn.com.torromex.health.mvp.presenter.CertAgreePresenter;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.ScriptText;

import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

public class CertAgreeActivity extends MVPActivity<CertAgreePresenter> implements ICertAgreeContract.ICertAgreeView {

    private ScrollView mScrollView;
    private TextView mTvName, mTvApply, mTvVolid, mTvCaName;
    private ScriptText mTvCard;
    private View mDunRoot, mCloudRoot;
    private WebView mWebView;
    private ProtocolResponse response;
    private String mOperation, mTime, mCaName;
    private int mType;
    /**
     * Once true, the scroll listener stops checking, and it is reset to false whenever a new
     * protocol is loaded.
     */
    private boolean isScrolledToBottom = false;

    public static void start(Activity mContext, String operation, int type, String time, String caName) {
        Intent intent = new Intent(mContext, CertAgreeActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("operation", operation);
        mBundle.putInt("type", type);
        mBundle.putString("time", time);
        mBundle.putString("caName", caName);
        intent.putExtras(mBundle);
        // The caller gets request code 10086 back in onActivityResult, with either RESULT_OK or
        // -1086.
        mContext.startActivityForResult(intent, 10086);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try{
            // Missing extras make requireNonNull throw, and the activity finishes. The presenter
            // is still created after that.
            Bundle mBundle = Objects.requireNonNull(getIntent().getExtras());
            mOperation = mBundle.getString("operation");
            mType = getIntent().getExtras().getInt("type");
            mTime = getIntent().getExtras().getString("time");
            mCaName = getIntent().getExtras().getString("caName");
        }catch (Exception e){
            finish();
        }
        mPresenter = new CertAgreePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("证书申请");
        mScrollView = findView(R.id.cert_agree_dsv);
        mTvName = findView(R.id.cert_agree_tv_name);
        mTvCard = findView(R.id.cert_agree_tv_card);

        mDunRoot = findView(R.id.cert_agree_dun_root);
        mCloudRoot = findView(R.id.cert_agree_cloud_root);
        mTvCaName = findView(R.id.cert_agree_tv_caname);
        mTvVolid = findView(R.id.cert_agree_tv_volid);

        mTvApply = findView(R.id.cert_agree_apply);
        // Kept disabled until the scroll listener sees the bottom of the content.
        mTvApply.setEnabled(false);
        initWebView();
    }

    private void initWebView() {
        mWebView = findView(R.id.cert_agree_web);
        WebSettings settings = mWebView.getSettings();
        // Caching is off, so each load renders the given HTML fresh. JavaScript and DOM storage
        // are on, and every kind of file access is off.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("UTF-8");

        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        UserResponse.User mUser = SPUtil.get("USER", UserResponse.User.class);
        mTvName.setText(mUser.getUname());
        mTvCard.setText(mUser.getCardNo());
        mTvCaName.setText(mCaName);
        mTvVolid.setText(mTime);
        // Type 1 shows the Dun panel, type 2 the cloud panel, and type 3 both. Any other value
        // shows neither panel.
        switch (mType) {
            case 1:
                //敦盾
                mDunRoot.setVisibility(View.VISIBLE);
                break;
            case 2:
                //云证通
                mCloudRoot.setVisibility(View.VISIBLE);
                break;
            case 3:
                //两个都
                mDunRoot.setVisibility(View.VISIBLE);
                mCloudRoot.setVisibility(View.VISIBLE);
                break;
        }
        mPresenter.getProtocol(4);
    }

    @Override
    protected void setListener() {
        addBackListener(view -> {
            setBackWithResult(-1086, new Bundle());
        });

        mTvApply.setOnClickListener(view -> {
            // Taps before a protocol has loaded do nothing, since the name, content and version
            // all come from that response.
            if (response == null) return;
            mPresenter.doSaveAgree(
                    response.getBody().getName(),
                    response.getBody().getProtocolContent(),
                    response.getBody().getVersion(),
                    mOperation,
                    "1",
                    String.valueOf(mType == 3 ? "1,2" : mType),
                    "APP"
            );
        });
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (isScrolledToBottom) return;

                // 获取滚动视图的高度和滚动的位置
                View child = mScrollView.getChildAt(0);
                if (child == null) return;
                int h = child.getHeight();
                int scrollHeight = mScrollView.getHeight();

                // 计算滚动到底的条件
                if (scrollHeight + scrollY >= h - 20) {
                    // 判断滚动是否到底
                    isScrolledToBottom = true;
                    mTvApply.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if (response.isSuccess()) {
            this.response = response;
            // The reader has to scroll again for each newly loaded protocol before applying.
            isScrolledToBottom = false;
            mTvApply.setEnabled(false);
            // The protocol HTML is rendered from the string itself, with about:blank as its base
            // URL.
            mWebView.loadDataWithBaseURL("about:blank", response.getBody().getProtocolContent(), "text/html", "UTF-8", null);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doSaveAgreeResult(CertAgreeResponse response) {
        if (response.isSuccess()) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("response", response);
            // The caller reads the serialized response under "response".
            setBackWithResult(Activity.RESULT_OK, mBundle);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public int onPressBack() {
        setBackWithResult(-1086, new Bundle());
        // The system back key returns the same -1086 result as the toolbar back button.
        return 2;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cert_agree;
    }
}

/*
 * Lists the user's cloud certificates and lets them create, renew, revoke or view one. The list
 * reloads in onResume, on pull-to-refresh and after a successful revoke or renewal, and
 * getCertResult switches between the list and the empty view. For a renewal, the UPDATE action
 * opens a validity picker. If the agreement prompt is on, it opens CertAgreeActivity and the
 * renewal continues in onActivityResult; otherwise the update request goes out at once. mCert and
 * mCertAgree carry state across those steps. When Config.getBanCert() is true, create, renew and
 * revoke only show a toast.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.mvp.contract.ICloudCertContract;
import cn.com.torromex.health.mvp.presenter.CloudCertPresenter;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.TimeUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudCertActivity extends MVPActivity<CloudCertPresenter> implements ICloudCertContract.ICloudCertView {

    private SmartRefreshLayout mRefresh;
    private View mListViewEmpty;
    private ListView mListView;
    private CertAdapter mAdapter;

    /**
     * Holds the certificate chosen for renewal; it is set before the picker opens and read in
     * onActivityResult after the agreement screen returns.
     */
    private Cert mCert;
    /**
     * Holds the agreement returned by CertAgreeActivity; doUpdateCertResult reads its record ids
     * when the agreement prompt is enabled.
     */
    private CertAgreeResponse.CertAgree mCertAgree;
    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CloudCertPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cloud_cert;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);

        setTitle("我的证书");

        mRefresh = findView(R.id.cert_smart_refresh);
        // Refresh only, no paging: each request reloads the whole list.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setEnableRefresh(true);

        mListViewEmpty = findView(R.id.list_empty);
        mListView = findView(R.id.cert_list_view);
        mListView.setAdapter(mAdapter = new CertAdapter(mContext));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means coming back from the apply or agreement screens shows a
        // current list.
        mPresenter.getCert();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.cert_ll_create).setOnClickListener(v -> {
            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
            }else{
                skip(CloudCertApplyActivity.class);
            }
        });
        mRefresh.setOnRefreshListener(refreshLayout -> mPresenter.getCert());

        mAdapter.setOnItemOperaListener((cert, val) -> {
            // The ban check covers both item actions; revocation checks it again inside
            // showRevoleDialog.
            if(Config.getBanCert()){
                toast(getString(R.string.ban_cert));
                return;
            }
            switch (val){
                case UPDATE://更新证书
                    // The order of checks decides the case. expired "true" renews and "false"
                    // refuses. Only when expired is neither of those is updated checked: "1"
                    // renews, and expired "0" with updated "0" refuses. Any other pair does
                    // nothing. For example, expired "true" with updated "0" renews because the
                    // first branch wins.
                    if ("true".equals(cert.getExpired())){
                        mCert = cert;
                        showVolidDialog(cert);
                    }else if ("false".equals(cert.getExpired())){
                        toast("当前证书在有效期内,请到期前一个月在更新!");
                    }else if ("1".equals(cert.getUpdated())){
                        mCert = cert;
                        showVolidDialog(cert);
                    }else if ("0".equals(cert.getExpired()) && "0".equals(cert.getUpdated())){
                        toast("当前证书在有效期内,请到期前一个月在更新!");
                    }

                    break;
                case REVOKECERT://吊销证书
                    showRevoleDialog(cert.getId());
                    break;
            }
        });

        // Tapping a row only opens a read-only details dialog.
        mAdapter.setOnItemClickListener((view, position, cert) -> showCertDetailsDialog(cert));
    }

    @Override
    public void getCertResult(CertResponse certResponse) {
        // The refresh spinner is stopped before the outcome is checked, so it ends on failure as
        // well as success.
        mRefresh.finishRefresh();
        if(certResponse.isSuccess()){
            if(certResponse.getBody() == null|| certResponse.getBody().isEmpty()){
                mListViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }else{
                mListViewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setData(certResponse.getBody());
            }
        }else{
            // On failure the adapter is cleared and the empty view shown, as well as toasting the
            // message.
            mAdapter.clear();
            mListViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            toast(certResponse.getResult_msg());
        }
    }

    @Override
    public void doRevokeCertResult(BaseResponse baseResponse) {
        if(baseResponse.isSuccess()){
            // A successful revocation shows no message; it only reloads the list.
            mPresenter.getCert();
        }else{
            toast(baseResponse.getResult_msg());
        }
    }

    @Override
    public void doUpdateCertResult(ApplyCertResponse applyCertResponse) {
        if(applyCertResponse.isSuccess()){
            mPresenter.getCert();

            //提交同意记录
            if(UiConfigUtil.isCertAgreePrompt()){
                // Records the agreement by pairing the device and cloud record ids from mCertAgree
                // with the new certificate's serial from the response. This needs mCertAgree,
                // which the prompt-enabled path fills in onActivityResult.
                mPresenter.doUpdateAgree(mCertAgree.getDeviceRecordId(), applyCertResponse.getBody().getSn(), mCertAgree.getCloudRecordId());
            }

        }else{
            toast(applyCertResponse.getResult_msg());
        }

    }

    @Override
    public void doCheckPinResult(BaseResponse baseResponse) {
        toast(baseResponse.getResult_msg());
    }

    //证书详情
    private void showCertDetailsDialog(Cert cert){
        // Inflated without a parent; the AlertDialog supplies the container through setView.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_details, null, false);

        AlertDialog.Builder mBuilder =  new AlertDialog.Builder(mContext);
        mBuilder.setView(mView);
        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();

        Objects.requireNonNull(mAlertDialog.getWindow()).setGravity(Gravity.CENTER);
        // The transparent window lets the layout draw its own background. The validity line below
        // reads notBefore and notAfter with Long.parseLong, formats each as yyyy-MM-dd, and joins
        // them as "start至end"; a non-numeric value would throw NumberFormatException.
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ((TextView)mView.findViewById(R.id.dialog_cert_details_name)).setText(cert.getRealName());
        ((TextView)mView.findViewById(R.id.dialog_cert_details_ca)).setText(cert.getCaName());
        ((TextView)mView.findViewById(R.id.dialog_cert_details_volid)).setText(String.format("%s至%s", TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(cert.getNotBefore())), TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(cert.getNotAfter()))));

        View mClose = mView.findViewById(R.id.dialog_cert_details_close);
        mClose.setOnClickListener(v -> {
            mAlertDialog.dismiss();
        });
    }

    //证书有效期选择
    private void showVolidDialog(Cert cert){
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder mBuilder =  new AlertDialog.Builder(mContext);

        mBuilder.setView(mView);
        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();

        Objects.requireNonNull(mAlertDialog.getWindow()).setGravity(Gravity.BOTTOM);
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The picker shows as a full-width sheet at the bottom of the screen, with a wrapped
        // height.
        mAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View mClose = mView.findViewById(R.id.dialog_close);
        mClose.setOnClickListener(v -> {
            mAlertDialog.dismiss();
        });

        ((TextView)mView.findViewById(R.id.dialog_list_title)).setText("请选择证书有效期");

        ListView mListView1 = mView.findViewById(R.id.dialog_list_lv);
        StringAdapter mAdapter1 = new StringAdapter(mContext);
        mListView1.setAdapter(mAdapter1);

        // Only one validity period is offered.
        List<String> mList = new ArrayList<>();
        mList.add("1年");
        mAdapter1.setData(mList);

        mAdapter1.setOnItemClickListener((view, position, str) -> {
            mAlertDialog.dismiss();
            // With the prompt on, CertAgreeActivity gets type 2, the chosen label and the CA name,
            // and the update is sent later from onActivityResult. Otherwise "年" is stripped, so
            // "1年" becomes "1" as the period.
            if(UiConfigUtil.isCertAgreePrompt()){
                CertAgreeActivity.start(mContext, "证书更新", 2, str, cert.getCaName());
            }else{
                mPresenter.doUpdateCert(cert.getId(), str.replace("年","") );
            }
        });

        // Hides the query row that the shared list layout contains.
        mView.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }

    private void showRevoleDialog(final String certId){
        if(Config.getBanCert()){
            toast(getString(R.string.ban_cert));
        }else{
            // A password keyboard: the entered value goes with the certificate id to doRevokeCert,
            // and closing it without a result toasts that the user cancelled.
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("确定要吊销证书,请输入证照证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String val) {
                            mPresenter.doRevokeCert(certId, val);
                        }
                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    }).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code -1086 is treated as the user cancelling. RESULT_OK carries a Serializable
        // CertAgreeResponse under "response", and its body becomes mCertAgree.
        if(resultCode == -1086){
            toast("用户取消");
        }else if(resultCode == Activity.RESULT_OK){
            mCertAgree = ((CertAgreeResponse)Objects.requireNonNull(data.getExtras()).getSerializable("response")).getBody();
            //更新证书
            mPresenter.doUpdateCert(mCert.getId(),"1");
        }
    }
}

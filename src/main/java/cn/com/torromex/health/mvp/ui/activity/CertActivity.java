/*
 * Lists the user's certificates in a pull-to-refresh list and handles revoke, renew and detail
 * actions. The list reloads through presenter.getCert in onResume, on pull-to-refresh, and after a
 * successful revoke or update. The result comes back in getCertResult, which stops the refresh
 * spinner and replaces the adapter data. Adapter item operations open either a password keyboard
 * to revoke or a validity-period chooser to renew. Tapping an item opens a details dialog.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.OnItemClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CertAdapter;
import cn.com.torromex.health.adapter.StringAdapter;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.mvp.contract.ICertContract;
import cn.com.torromex.health.mvp.presenter.CertPresenter;
import cn.com.torromex.health.util.CertValid;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.TimeUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

public class CertActivity extends MVPActivity<CertPresenter> implements ICertContract.ICertView {

    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private CertAdapter mAdapter;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CertPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cert;
    }

    @Override
    protected void initView() {
        setTitleBgColor(0xFFFFFFFF);
        setTitleColor(0xFF000000);
        StateAppBar.setStatusBarLightMode(this, 0xFFFFFFFF);
        setTitle("我的证书");
        mRefresh = findView(R.id.cert_smart_refresh);
        // Load-more is off, so the whole list comes from one getCert call.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setEnableRefresh(true);

        mListView = findView(R.id.cert_list_view);
        mAdapter = new CertAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means a certificate created in CertApplyActivity appears on
        // return.
        mPresenter.getCert();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener(false);
        findView(R.id.cert_ll_create).setOnClickListener(v -> skip(CertApplyActivity.class));
        mRefresh.setOnRefreshListener(p -> mPresenter.getCert());
        // The lambda receives the certificate and the operation type. Only revoke and update act;
        // any other type is ignored.
        mAdapter.setOnItemOperaListener((c, t) -> {
            switch (t) {
                case REVOKECERT:
                    // 吊销
                    showRevoleDialog(c.getId());
                    break;
                case UPDATE:
                    // 更新
                    CertValid certValid = new CertValid(Long.valueOf(Long.parseLong(c.getNotBefore())),Long.valueOf(Long.parseLong(c.getNotAfter())));
                    // When isVolid() is true and isVolidAfter30Day() is false, renewal is refused
                    // with a toast and the lambda returns. In every other case the validity-period
                    // dialog opens.
                    if(certValid.isVolid()&&!certValid.isVolidAfter30Day()){
                        toast("当前证书在有效期内,请到期前一个月在更新！");
                        return;
                    }else{
                        showVolidDialog(c.getId());
                    }
                    break;
                default:
                    break;
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener<Cert>() {
            @Override
            public void onItemClick(View view, int position, Cert data) {
                showCertDetailsDialog(data);
            }
        });
    }


    @Override
    public void getCertResult(CertResponse response) {
        // Called before the success check, so the refresh indicator stops even when loading fails.
        mRefresh.finishRefresh();
        if(response.isSuccess()){
            mAdapter.setData(response.getBody());
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doRevokeCertResult(BaseResponse response) {
        if(response.isSuccess()){
            // A successful revoke reloads the list so the certificate's new state shows.
            mPresenter.getCert();
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doUpdateCertResult(BaseResponse response) {
        if(response.isSuccess()){
            mPresenter.getCert();
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doCheckPinResult(BaseResponse response) {
        // Shows the server message for both success and failure.
        toast(response.getResult_msg());
    }


    /**
     * The transparent window background lets the dialog layout's own background show. Validity is
     * shown as two yyyy-MM-dd dates joined by "至", from the same numeric strings that are parsed
     * for renewal.
     */
    private void showCertDetailsDialog(Cert cert) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_details, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);//设置居中
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView name = (TextView) view.findViewById(R.id.dialog_cert_details_name);
        name.setText(cert.getRealName());
        TextView ca = (TextView) view.findViewById(R.id.dialog_cert_details_ca);
        ca.setText(cert.getCaName());
        TextView time = (TextView) view.findViewById(R.id.dialog_cert_details_volid);
        time.setText(TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(cert.getNotBefore())) + "至" +
                TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(cert.getNotAfter())));
        view.findViewById(R.id.dialog_cert_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 续期
     */
    private void showVolidDialog(String certId) {
        // Offers a single period, "1年". Choosing it dismisses the dialog and strips "年", so
        // doUpdateCert receives "1". The query section of the shared list layout is hidden for
        // this use.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());

        TextView title = (TextView) view.findViewById(R.id.dialog_list_title);
        title.setText("请选择证书有效期");

        ListView listView = (ListView) view.findViewById(R.id.dialog_list_lv);
        StringAdapter adapter = new StringAdapter(mContext);
        listView.setAdapter(adapter);

        List<String> listString = new ArrayList<>();
        listString.add("1年");
        adapter.setData(listString);

        adapter.setOnItemClickListener((v, p, t) -> {
            dialog.dismiss();
            mPresenter.doUpdateCert(certId,t.replace("年",""));
        });
        view.findViewById(R.id.dialog_list_query_root).setVisibility(View.GONE);
    }

    /**
     * 吊销证书
     */
    private void showRevoleDialog(String certId) {
        // The keyboard hides its input and closes on an outside tap. result passes the certificate
        // id and the entered password to doRevokeCert. finish here is the listener's cancel
        // callback, not Activity.finish, so it only shows a toast.
        SccaKeyBoard.create(mContext)
                .setHidden(true)
                .setOutSideClick(true)
                .setTitle("确定要吊销证书,请输入证照证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pwd) {
                        mPresenter.doRevokeCert(certId,pwd);
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                    }
                })
                .build()
                .show();
    }
}

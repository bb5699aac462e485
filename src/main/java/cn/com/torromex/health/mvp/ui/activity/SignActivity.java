/*
 * Lists the user's seals and lets them be refreshed, deleted or made the default. The presenter
 * created in beforeSetView loads the list on every onResume and on pull-to-refresh, and a
 * successful delete or set-default triggers another load. The adapter's item callback routes
 * DELETE through a confirmation dialog and sends SETDEFAULT straight to the presenter.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.SignetAdapter;
import cn.com.torromex.health.http.response.SignetResponse;
import cn.com.torromex.health.mvp.contract.ISignetContract;
import cn.com.torromex.health.mvp.presenter.SignetPresenter;
import cn.com.torromex.http.response.BaseResponse;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

public class SignActivity extends MVPActivity<SignetPresenter> implements ISignetContract.ISignetView {
    private SignetAdapter mSignAdapter;
    private ListView mListView;
    private SmartRefreshLayout mRefresh;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter=new SignetPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initView() {
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        StateAppBar.setStatusBarLightMode(this,Color.WHITE);
        setTitle("我的印章");
        mRefresh=findView(R.id.cert_smart_refresh);
        // Only pull-to-refresh is used; the whole list is reloaded each time.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setEnableRefresh(true);
        mListView=findView(R.id.sign_list_view);
        mListView.setAdapter(mSignAdapter=new SignetAdapter(mContext));
    }

    @Override
    protected void onResume() {
        // Loading here rather than in initData refreshes the list each time the screen returns,
        // for example after creating a seal in SignApplyActivity.
        super.onResume();
        mPresenter.getSign();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener(false);
        mRefresh.setOnRefreshListener(refreshLayout -> mPresenter.getSign());
        findView(R.id.sign_ll_create).setOnClickListener(view -> skip(SignApplyActivity.class));
        mSignAdapter.setOnItemOperaListener((signature, opera) -> {
            switch (opera){
                case DELETE:
                    // A getDefaultSeal() value of 1 marks the default seal; deleting it is refused
                    // before any dialog or request.
                    if (signature.getDefaultSeal()==1){
                        toast("默认印章不支持删除");
                        return;
                    }
                    showDeleteDialog(signature.getRequestId());
                    break;
                case SETDEFAULT:
                    mPresenter.setDefaultSign(signature.getRequestId());
                    break;
            }
        });
    }

    /**
     * A successful delete reloads the list; a failure only shows the server message.
     */
    @Override
    public void cancelSignResult(BaseResponse response) {
        if (response.isSuccess()){
            mPresenter.getSign();
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getSignResult(SignetResponse response) {
        // The refresh indicator stops before the success check, so it also ends on a failed load.
        mRefresh.finishRefresh();
        if (response.isSuccess()){
            mSignAdapter.setData(response.getBody());
        }else {
            toast(response.getResult_msg());
        }
    }

    /**
     * Success reloads the list so the new default shows; failure shows the server message.
     */
    @Override
    public void setDefaultSignResult(BaseResponse response) {
        if (response.isSuccess()){
            mPresenter.getSign();
        }else {
            toast(response.getResult_msg());
        }
    }

    /**
     * Non-cancelable dialog closed only by its cancel or confirm button. Confirm dismisses it and
     * passes requestId to cancelSign, whose outcome arrives in cancelSignResult.
     */
    private void showDeleteDialog(String requestId){
        AlertDialog.Builder tipDialog=new AlertDialog.Builder(mContext);
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_tip,null);
        tipDialog.setView(view);
        Dialog dialog = tipDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tvContent=view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("确定删除印章！");
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            mPresenter.cancelSign(requestId);
        });
    }
}

/*
 * Lists the user's seals with pull-to-refresh and lets the user create one, make one the default
 * or delete one. After each successful change the list is reloaded from the presenter. The list is
 * fetched in onResume, so it also reloads on return from the seal-creation screen. Each seal is
 * addressed by its request id in the set-default and delete calls.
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

public class SignetActivity extends MVPActivity<SignetPresenter> implements ISignetContract.ISignetView {

    private SmartRefreshLayout mRefresh;
    private View mListViewEmpty;
    private ListView mListView;

    private SignetAdapter mAdapter;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new SignetPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("我的印章");
        mRefresh = findView(R.id.signet_smart_refresh);
        // Load-more is off, so each pull-to-refresh simply calls getSign again.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setEnableRefresh(true);
        mListViewEmpty = findView(R.id.list_empty);
        mListView = findView(R.id.signet_list_view);
        mAdapter = new SignetAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.getSign();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        addBackListener();
        mRefresh.setOnRefreshListener(refresh -> {
            mPresenter.getSign();
        });
        // 创建新印章
        findView(R.id.signet_ll_create).setOnClickListener(view -> {
            skip(SignetApplyActivity.class);
        });
        // Set-default is sent straight away. Delete is refused for the default seal, where
        // defaultSeal is 1, and otherwise asks for confirmation first.
        mAdapter.setOnItemOperaListener((data, opera) -> {
            switch (opera) {
                case SETDEFAULT:
                    mPresenter.setDefaultSign(data.getRequestId());
                    break;
                case DELETE:
                    if (data.getDefaultSeal() == 1) {
                        toast("默认印章不支持删除");
                    } else {
                        showDeleteDialog(data.getRequestId());
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void cancelSignResult(BaseResponse response) {
        // After a successful delete the list is fetched again. A failure only shows the server
        // message and leaves the list as it was.
        if (response.isSuccess()) {
            mPresenter.getSign();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getSignResult(SignetResponse response) {
        // The refresh indicator is stopped first, so it ends on success, on an empty list and on
        // failure alike.
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            // A null or empty body and a failed response both show the empty view instead of the
            // list. Only a non-empty body is handed to the adapter.
            if (response.getBody() == null || response.getBody().isEmpty()) {
                mListViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mListViewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setData(response.getBody());
            }
        } else {
            mListViewEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            toast(response.getResult_msg());
        }
    }

    @Override
    public void setDefaultSignResult(BaseResponse response) {
        // As in cancelSignResult, a success reloads the list so the new default appears, and a
        // failure only shows the message.
        if (response.isSuccess()) {
            mPresenter.getSign();
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * The dialog ignores the back key and outside taps, so only its cancel or confirm button
     * closes it. Confirm dismisses it, then asks the presenter to delete the seal with this
     * request id. The answer arrives in cancelSignResult.
     */
    private void showDeleteDialog(String request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view  = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView)view.findViewById(R.id.dialog_tv_content)).setText("确定删除印章!");
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            mPresenter.cancelSign(request);
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_signet;
    }
}

/*
 * Shows one authorization and the paged list of documents signed under it, and for index values
 * other than 1 offers a button to end it. Each onResume asks for the detail. A successful detail
 * fills the header and then calls loadRefresh, which requests page 1 of 20 records.
 * Pull-to-refresh and load-more on the SmartRefreshLayout drive getAuthDataBase with mPageAt, and
 * getAuthDataBaseResult either replaces or appends the records. Confirming termination calls the
 * presenter, and a successful answer asks for the detail again, which also reloads the list.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.AuthSignAdapter;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.AuthDataBaseResponse;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.mvp.contract.IAuthDetailContract;
import cn.com.torromex.health.mvp.presenter.AuthDetailPresenter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.TimeUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;
import java.util.Objects;

public class AuthDetailActivity extends MVPActivity<AuthDetailPresenter> implements IAuthDetailContract.IAuthDetailView {

    private TextView mTvName, mTvDept, mTvTime, mTvEndTime, mTvEndAuth;

    private ImageView mImgStatus;

    private SmartRefreshLayout mRefresh;
    private View mListEmpty;
    private ListView mListView;

    private AuthSignAdapter mAdapter;

    private String mAuthId;

    /**
     * The page of the latest list request. loadMore advances it before asking and loadRefresh
     * resets it to 1; an empty or failed later page moves it back so the next load-more asks for
     * the same number again.
     */
    private int mPageAt = 1;

    /**
     * 0 shows the grantee's name and department; any other value shows the grantor's. 1 also hides
     * the terminate button.
     */
    private int mIndex;

    public static void start(Context context, String authId, int index) {
        Intent intent = new Intent(context, AuthDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("authId", authId);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_detail;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            mIndex = Objects.requireNonNull(getIntent().getExtras()).getInt("index");
            mAuthId = getIntent().getExtras().getString("authId");
        } catch (Exception e) {
            mContext.finish();
        }
        mPresenter = new AuthDetailPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("授权详情");
        mTvName = findView(R.id.auth_detail_tv_name);
        mTvDept = findView(R.id.auth_detail_tv_dept);
        mImgStatus = findView(R.id.auth_detail_img_status);
        mTvTime = findView(R.id.auth_detail_tv_time);
        mTvEndTime = findView(R.id.auth_detail_tv_end);
        mTvEndAuth = findView(R.id.auth_detail_tv_end_auth);
        mTvEndAuth.setVisibility(mIndex == 1 ? View.GONE : View.VISIBLE);
        mRefresh = findView(R.id.auth_detail_smart_refresh);
        mListEmpty = findView(R.id.list_empty);
        mListView = findView(R.id.auth_detail_lv);
        mListView.setAdapter(mAdapter = new AuthSignAdapter(this));
    }

    /**
     * Nothing is loaded here because onResume fetches the detail every time, including after
     * returning from a preview screen.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.getDetail(mAuthId);
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        mTvEndAuth.setOnClickListener(v -> showAuthTerminateDialog());
        // Data type 1 opens the data preview and 2 opens the PDF preview; any other type does
        // nothing.
        mAdapter.setOnItemClickListener((view, position, data) -> {
            if (1 == data.getDataType()) {
                PreViewDataActivity.start(mContext, data);
            } else if (2 == data.getDataType()) {
                PreViewPdfActivity.start(mContext, data);
            }
        });
        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadRefresh();
            }
        });
    }

    @Override
    public void getAuthDataBaseResult(AuthDataBaseResponse response) {
        // Both indicators are stopped because this one callback serves both refresh and load-more.
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        if (response.isSuccess()) {
            List<SignData> list = response.getBody().getList();
            // Page 1 replaces the adapter data or shows the empty view; later pages append. For
            // example, if load-more asks for page 3 and it is empty, mPageAt returns to 2 and the
            // next load-more asks for 3 again.
            if (mPageAt == 1) {
                if (list.isEmpty()) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setData(response.getBody().getList());
                }
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (list.isEmpty()) {
                    mPageAt--;
                } else {
                    mAdapter.addData(response.getBody().getList());
                }
            }
        } else {
            // A failed first page keeps mPageAt at 1; a failed later page steps it back one.
            if (mPageAt > 1) {
                mPageAt--;
            }
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getDetailResult(AuthDetailResponse response) {
        if (response.isSuccess()) {
            if (mIndex == 0) {
                mTvName.setText(response.getBody().getGranteeName());
                mTvDept.setText(response.getBody().getGranteeDept());
            } else {
                mTvName.setText(response.getBody().getGrantorName());
                mTvDept.setText(response.getBody().getGrantorDept());
            }
            mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", response.getBody().getGrantDate()));
            mTvEndTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", response.getBody().getRevokeDate()));
            mImgStatus.setVisibility((1 == response.getBody().getStatus() ||
                    3 == response.getBody().getStatus() || 4 == response.getBody().getStatus()) ? View.VISIBLE : View.GONE);
            mImgStatus.setImageResource(1 == response.getBody().getStatus() ? R.mipmap.ic_auth_volid : R.mipmap.ic_auth_end);
            // With status 1 the button is active and offers termination; any other status disables
            // it and shows it as already ended.
            if (mIndex != 1) {
                mTvEndAuth.setText(1 == response.getBody().getStatus() ? "终止授权" : "已终止");
                mTvEndAuth.setTextColor(Color.parseColor(1 == response.getBody().getStatus() ? "#F23939" : "#A6AAB2"));
                mTvEndAuth.setBackgroundResource(1 == response.getBody().getStatus() ?
                        R.drawable.shape_end_auth : R.drawable.selector_login_cancle);
                mTvEndAuth.setEnabled(1 == response.getBody().getStatus());
            }
            // Reloading page 1 here means every successful detail fetch, on resume or after
            // termination, also refreshes the list.
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doAuthTerminateResult(BaseResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // reload the detail so the status and button reflect the termination
            mPresenter.getDetail(mAuthId);
        }
    }

    private void loadMore() {
        // The pre-increment advances the page before the request, with a fixed page size of 20.
        mPresenter.getAuthDataBase(mAuthId, ++mPageAt, 20);
    }

    protected void loadRefresh() {
        // The assignment resets mPageAt and passes 1 in the same step, so getAuthDataBaseResult
        // sees page 1 and replaces the list.
        mPresenter.getAuthDataBase(mAuthId, mPageAt = 1, 20);
    }

    /**
     * A dialog that neither the back key nor an outside tap can close. Confirm sends the
     * termination for mAuthId, and the answer arrives in doAuthTerminateResult.
     */
    public void showAuthTerminateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView textView = view.findViewById(R.id.dialog_tv_content);
        textView.setText("确定要终止授权吗？\n终止后对方将无法继续签署相关文件。");
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            mPresenter.doAuthTerminate(mAuthId);
        });
    }
}

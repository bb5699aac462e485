/*
 * Lists authorization records in two tabs, records the user granted (tab 0) and records granted to
 * the user (tab 1), with pull-to-refresh and paging. mIndex holds the selected tab and decides
 * both the adapter's mode and which presenter call loadRefresh and loadMore make. mPageAt holds
 * the page last requested: it is reset to 1 on refresh and stepped back when a later page comes
 * back empty or fails. Replies arrive in getGrantRecordResult or getGrantedRecordResult, which
 * fill the adapter and swap between the list and the empty view. onResume reloads the current tab,
 * and a bottom dialog offers three screens for starting a new authorization.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.AuthAdapter;
import cn.com.torromex.health.http.response.AuthResponse;
import cn.com.torromex.health.mvp.contract.IAuthContract;
import cn.com.torromex.health.mvp.presenter.AuthPresenter;
import cn.com.torromex.health.mvp.ui.activity.AuthApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthDealActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthDetailActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthInviteActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthQRActivity;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Objects;

public class AuthFragment extends MVPFragment<AuthPresenter> implements IAuthContract.IAuthView {
    /**
     * Created by getInstance and dropped when destroyed, so a destroyed screen's views are not
     * kept.
     */
    private static AuthFragment mInstance;
    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private AuthAdapter mAdapter;
    /**
     * Selected tab position, 0 or 1. It selects both the adapter type and the presenter call.
     */
    private int mIndex=0;
    private View mListEmpty;
    /**
     * Page number of the last request, starting at 1. Page size is fixed at 20.
     */
    private int mPageAt=1;

    /**
     * Returns the same instance on every call until onDestroy clears it.
     */
    public static AuthFragment getInstance() {
        if (mInstance == null) {
            mInstance = new AuthFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance's destroy from clearing a newer one that
        // getInstance has already created.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_auth;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter=new AuthPresenter(this);
    }
    @Override
    protected void initView() {
        mTabLayout=findView(R.id.auth_table);
        // Fixed mode spreads the two tabs evenly across the width instead of scrolling.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("我的授权"));
        mTabLayout.addTab(mTabLayout.newTab().setText("获得授权"));
        mRefresh=findView(R.id.auth_smart_refresh);
        mListEmpty=findView(R.id.list_empty);
        mListView=findView(R.id.auth_lv);
        mListView.setAdapter(mAdapter=new AuthAdapter(mContext));
        // Every newly built view starts on tab 0, matching the adapter type to mIndex.
        mAdapter.setType(mIndex=0);
    }

    @Override
    protected void setListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The old tab's rows are cleared before the new request, so they are never shown
                // under the new tab's mode while the reply is pending.
                mAdapter.clear();
                mRefresh.finishRefresh();
                mAdapter.setType(mIndex=tab.getPosition());
                loadRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The record id and the current tab are both passed on, so the opened screen knows which
        // of the two lists the record came from.
        mAdapter.setOnItemOperaListener((record, opera) -> {
            switch (opera){
                case DEAL:
                    AuthDealActivity.start(mContext,record.getId(),mIndex);
                    break;
                case DETAIL:
                    AuthDetailActivity.start(mContext,record.getId(),mIndex);
                    break;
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
        findView(R.id.auth_btn_invite).setOnClickListener((v)-> showAuthDialog());
    }

    @Override
    protected void initData() {
    }

    /**
     * Reloads page 1 of the current tab on every resume. Because initData is empty, this is also
     * the first load, and it picks up changes made in the screens opened from this one.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadRefresh();
    }

    private void loadRefresh(){
        // The refresh spinner is stopped as soon as the request is sent, not when the reply
        // arrives.
        mRefresh.finishRefresh();
        switch (mIndex){
            case 0:
                // The assignment resets mPageAt to 1 before the request, so the reply handler
                // treats the reply as a first page.
                mPresenter.getGrantRecord(mPageAt=1,20);
                break;
            case 1:
                mPresenter.getGrantedRecord(mPageAt=1,20);
                break;
        }
    }
    private void loadMore(){
        mRefresh.finishLoadMore();
        switch (mIndex){
            case 0:
                // Pre-increment: after a first load, the next pull asks for page 2, and the one
                // after that for page 3.
                mPresenter.getGrantRecord(++mPageAt,20);
                break;
            case 1:
                mPresenter.getGrantedRecord(++mPageAt,20);
                break;
        }
    }

    /**
     * Handles tab 1 replies. On page 1, a null body, a page size of 0 or an empty list shows the
     * empty view; otherwise the list is replaced. On a later page, an empty reply steps mPageAt
     * back: with pages 1 and 2 loaded, an empty page 3 sets mPageAt back to 2, so the next pull
     * asks for page 3 again. On failure the empty view is shown and the page is stepped back only
     * when it is above 1.
     */
    @Override
    public void getGrantedRecordResult(AuthResponse result) {
        if (result.isSuccess()){
            if (mPageAt==1){
                // The null test on the body comes first, so the later calls are short-circuited
                // when there is no body.
                if (result.getBody()==null||result.getBody().getPageSize()==0||result.getBody().getList().isEmpty()){
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else {
                    mListView.setVisibility(View.VISIBLE);
                    mListEmpty.setVisibility(View.GONE);
                    mAdapter.setData(result.getBody().getList());
                }
            }else {
                mListView.setVisibility(View.VISIBLE);
                mListEmpty.setVisibility(View.GONE);
                if (result.getBody()==null||result.getBody().getPageSize()==0||result.getBody().getList().isEmpty()){
                    --mPageAt;
                }else {
                    mAdapter.addData(result.getBody().getList());
                }
            }
        }else {
            mListEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            toast(result.getResult_msg());
            if (mPageAt>1) --mPageAt;
        }
    }

    /**
     * Same handling as getGrantedRecordResult, for tab 0 replies.
     */
    @Override
    public void getGrantRecordResult(AuthResponse result) {
        if (result.isSuccess()){
            if (mPageAt==1){
                if (result.getBody()==null||result.getBody().getPageSize()==0||result.getBody().getList().isEmpty()){
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else {
                    mListView.setVisibility(View.VISIBLE);
                    mListEmpty.setVisibility(View.GONE);
                    mAdapter.setData(result.getBody().getList());
                }
            }else {
                mListView.setVisibility(View.VISIBLE);
                mListEmpty.setVisibility(View.GONE);
                if (result.getBody()==null||result.getBody().getPageSize()==0||result.getBody().getList().isEmpty()){
                    --mPageAt;
                }else {
                    mAdapter.addData(result.getBody().getList());
                }
            }
        }else {
            mListEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            toast(result.getResult_msg());
            if (mPageAt>1) --mPageAt;
        }
    }
    private void showAuthDialog(){
        // Inflated without a parent because the builder hosts it. The layout supplies a close
        // button and three option rows.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_auth, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        // Window settings are applied after show(), when the window exists. They place the dialog
        // at the bottom with a transparent background and full width.
        Objects.requireNonNull(mDialog.getWindow()).setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Each option dismisses the dialog before opening its screen, so the dialog is not left
        // behind when returning here.
        dialogView.findViewById(R.id.dialog_img_close).setOnClickListener((v)-> mDialog.dismiss());
        dialogView.findViewById(R.id.dialog_ll_invite).setOnClickListener((v)->{
            mDialog.dismiss();
            skip(AuthInviteActivity.class);
        });
        dialogView.findViewById(R.id.dialog_ll_qr).setOnClickListener((v)->{
            mDialog.dismiss();
            skip(AuthQRActivity.class);
        });
        dialogView.findViewById(R.id.dialog_ll_up).setOnClickListener((v)->{
            mDialog.dismiss();
            skip(AuthApplyActivity.class);
        });
    }
}

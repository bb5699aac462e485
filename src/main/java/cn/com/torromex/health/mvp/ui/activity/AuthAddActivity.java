/*
 * Lets the user pick grantees from a server list and returns them to the caller. initData asks
 * AuthAddPresenter for the list, and getGranteeResult fills the adapter or shows the empty view.
 * Typing in the query field filters the adapter, and pull-to-refresh reloads the list. Confirm
 * sends the adapter's checked Signatory list back as a Serializable under the key "result", which
 * AuthApplyActivity reads in its onActivityResult.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.AuthAddAdapter;
import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.http.response.GranteeResponse;
import cn.com.torromex.health.mvp.contract.IAuthAddContract;
import cn.com.torromex.health.mvp.presenter.AuthAddPresenter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;

public class AuthAddActivity extends MVPActivity<AuthAddPresenter> implements IAuthAddContract.IAuthAddView {
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private AuthAddAdapter mAdapter;
    private EditText mEtQueryName;
    private View mListEmpty;

    /**
     * Starts the screen for a result with an empty bundle, so nothing is passed in. The chosen
     * people come back under "result" with RESULT_OK.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AuthAddActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new AuthAddPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, -1);
        setTitle("添加被授权人");
        mListEmpty = findView(R.id.list_empty);
        mRefresh = findView(R.id.auth_add_smart_refresh);
        mListView = findView(R.id.auth_add_recycle);
        mEtQueryName = findView(R.id.auth_query_et_name);
        mAdapter = new AuthAddAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        mPresenter.getGrantee();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.auth_add_tv_comfirm).setOnClickListener(v -> {
            ArrayList<Signatory> checked = mAdapter.getChecked();
            // A null or empty selection stops here with a toast, so this button never returns an
            // empty list.
            if (null == checked || checked.isEmpty()) {
                toast("请先选择人员");
                return;
            }
            Bundle bundle = new Bundle();
            // Stored as a Serializable, so the receiver has to cast it back to
            // ArrayList<Signatory>.
            bundle.putSerializable("result", checked);
            setBackWithResult(Activity.RESULT_OK, bundle);
        });

        mRefresh.setOnRefreshListener(refreshLayout -> {
            mEtQueryName.getText().clear();
            mPresenter.getGrantee();
        });

        mEtQueryName.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change runs the adapter's Filter with the current text; Android
                // filters run asynchronously, so the list updates after the keystroke.
                mAdapter.getFilter().filter(s);
            }
        });

        mRefresh.setOnRefreshListener(refreshLayout -> {
            mPresenter.getGrantee();
        });
    }

    @Override
    public void getGranteeResult(GranteeResponse response) {
        // Ends the refresh spinner first, so it stops on failure as well as on success.
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            // A null or empty body hides the list and shows the empty view; the adapter is not
            // touched and keeps its earlier data.
            if (null == response.getBody() || response.getBody().isEmpty()) {
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setData(response.getBody());
            }
        } else {
            // On failure the list and the empty view stay as they were, and only the server
            // message is shown.
            toast(response.getResult_msg());
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_add;
    }
}

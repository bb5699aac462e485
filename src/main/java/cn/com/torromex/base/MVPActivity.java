/*
 * Activity base that holds a presenter, maps the view contract's loading, error and getActivity
 * calls onto BaseActivity helpers, and releases the presenter in onDestroy before the superclass
 * teardown runs.
 */
package cn.com.torromex.base;

import android.app.Activity;

import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;

public abstract class MVPActivity<P extends IPresenter> extends BaseActivity implements IContract.IView {
    public P mPresenter;

    @Override
    protected void onDestroy() {
        if (null != mPresenter) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return mContext;
    }

    @Override
    public void showLoading(boolean cancle, String content) {
        // The cancle argument is ignored: false is always passed as the cancel flag.
        showLoadTips(content, false);
    }

    @Override
    public void dissLoading() {
        super.dissTips();
    }

    @Override
    public void onError(String errMsg) {
        toast(errMsg);
    }
}

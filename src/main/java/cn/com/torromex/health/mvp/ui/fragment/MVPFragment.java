/*
 * Base for fragments driven by a presenter that subclasses assign to mPresenter. It routes the
 * view contract's loading, error and toast calls to BaseFragment helpers and a long Toast. It also
 * tells the presenter onDestroy before the fragment's own teardown.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.widget.Toast;

import cn.com.torromex.base.BaseFragment;
import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;

public abstract class MVPFragment<P extends IPresenter> extends BaseFragment implements IContract.IView {
    public P mPresenter;

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose subclass never assigned a presenter.
        if (null != mPresenter) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean cancelable, String message) {
        showLoadTips(message, cancelable);
    }

    @Override
    public void dissLoading() {
        super.dissTips();
    }

    @Override
    public void onError(String message) {
        toast(message);
    }

    @Override
    public void toast(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.show();
    }
}

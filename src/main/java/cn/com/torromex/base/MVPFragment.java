/*
 * Fragment counterpart of MVPActivity: it holds a presenter, calls its onDestroy before the
 * fragment tears down, and routes loading and error calls to BaseFragment's dialog and toast
 * helpers.
 */
package cn.com.torromex.base;

import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;

public abstract class MVPFragment<P extends IPresenter> extends BaseFragment implements IContract.IView {
    public P mPresenter;

    @Override
    public void onDestroy() {
        if (null != mPresenter) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean cancle, String content) {
        // Unlike the activity version, the caller's cancle flag is passed through to the dialog.
        showLoadTips(content, cancle);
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

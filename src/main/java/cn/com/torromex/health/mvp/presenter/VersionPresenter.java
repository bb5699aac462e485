/*
 * Fetches version information from VersionModel on an io thread after a network check, and hands
 * it to the view on the main thread when isTokenVolid accepts the response; other failures go to
 * mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IVersionContract;
import cn.com.torromex.health.mvp.model.VersionModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VersionPresenter extends BasePresenter<IVersionContract.IVersionView, IVersionContract.IVersionModel> {
    public VersionPresenter(IVersionContract.IVersionView mIView) {
        inject(mIView, new VersionModel());
    }

    public void getVersionInfo() {
        mRxDispos = mIModel.getVersionInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected())
                        throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    // Drops the stored subscription once the request ends in any way, so mRxDispos
                    // does not keep holding a finished stream.
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response))
                        mIView.getVersionInfoResult(response);
                }, mErrorHander);
    }
}

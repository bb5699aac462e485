/*
 * Handles the PIN management screen. Its single request reads the PIN-free status on the io
 * scheduler, delivers it on the main thread, and passes it to the view only if isTokenVolid
 * accepts it.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IPinContract;
import cn.com.torromex.health.mvp.model.PinModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * PIN管理 P
 */
public class PinPresenter extends BasePresenter<IPinContract.IPinView, IPinContract.IPinModel> {


    public PinPresenter(IPinContract.IPinView iView) {
        inject(iView, new PinModel());
    }

    /**
     * When offline, this fails through mErrorHander before any network call. dissLoading runs when
     * the request ends, however it ends, and no showLoading call is made here.
     */
    public void getFreeStatus() {
        mRxDispos = mIModel.getFreeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getFreeStatusResult(response);
                    }
                }, mErrorHander);
    }
}

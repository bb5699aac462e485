/*
 * Drives the personal-profile screen. Each public method takes an RxJava request from the model,
 * runs it on the io scheduler, delivers the result on the Android main thread and passes it to the
 * view callback that matches it. Every request checks connectivity when it is subscribed and fails
 * through mErrorHander when offline. The running subscription is stored in the inherited mRxDispos
 * field, and doFinally clears it, so the field holds only the most recent request. Of these
 * methods, only updateHeader shows and hides a loading indicator.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IMineInfoContract;
import cn.com.torromex.health.mvp.model.MineInfoModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人资料 P
 */
public class MineInfoPresenter extends BasePresenter<IMineInfoContract.IMineInfoView, IMineInfoContract.IMineInfoModel> {

    /**
     * The view is paired with a new MineInfoModel through the inherited inject, and that model
     * supplies the Observables used below.
     */
    public MineInfoPresenter(IMineInfoContract.IMineInfoView iView) {
        inject(iView, new MineInfoModel());
    }

    public void getUserInfo() {
        mRxDispos = mIModel.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // This runs on the calling thread when the chain is subscribed, before any io
                    // work starts. Throwing here disposes the request and sends the exception to
                    // mErrorHander, so no network call is made.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    // The view's callback runs only when isTokenVolid accepts the response;
                    // otherwise the result is dropped here.
                    if (isTokenVolid(mIView, response)) {
                        mIView.getUserInfoResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Uses the same request pattern as getUserInfo, and the id goes to the model unchanged.
     */
    public void getProvince(String id) {
        mRxDispos = mIModel.getProvince(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getProvinceResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Both id and code go to the model unchanged, and the response reaches getCityResult only
     * after the same token check.
     */
    public void getCity(String id, String code) {
        mRxDispos = mIModel.getCity(id, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCityResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * The json string goes to the model as it is. Unlike updateHeader, this method shows no
     * loading indicator.
     */
    public void updatePersonalInfo(String json) {
        mRxDispos = mIModel.updatePersonalInfo(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.updateInfoResult(response);
                    }
                }, mErrorHander);

    }

    public void updateHeader(String json) {
        mRxDispos = mIModel.updateHeader(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // The indicator is shown only after the connectivity check passes. The
                    // dissLoading call in doFinally still runs when the request completes, fails
                    // or is disposed, and that includes the offline failure.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.updateHeaderResult(response);
                    }
                }, mErrorHander);
    }

}

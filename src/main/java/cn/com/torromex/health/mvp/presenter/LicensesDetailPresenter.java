/*
 * Runs the license detail screen's four server calls: showing a license, refreshing its QR code,
 * and fetching its PDF and its photo as bytes. Each one is an RxJava chain that runs the model
 * call on the io scheduler and hands the result to the view on the Android main thread. Every
 * chain checks connectivity when subscribed, sets mRxDispos back to null in doFinally and sends
 * errors to mErrorHander. Show and QR results reach the view only when isTokenVolid accepts the
 * response.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILicensesDetailContract;
import cn.com.torromex.health.mvp.model.LicensesDetailModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LicensesDetailPresenter extends BasePresenter<ILicensesDetailContract.ILicensesDetailView, ILicensesDetailContract.ILicensesDetailModel> {
    public LicensesDetailPresenter(ILicensesDetailContract.ILicensesDetailView mIView) {
        inject(mIView, new LicensesDetailModel());
    }

    public void doShowLicenses(String id, String appId) {
        // doOnSubscribe runs on the calling thread as soon as subscribe is invoked, before the io
        // work is scheduled. Throwing there ends the chain with onError, so the no-network
        // exception goes to mErrorHander and doFinally still runs.
        mRxDispos = mIModel.doShowLicenses(id, appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doShowLicensesResult(response);
                    }
                }, mErrorHander);
    }

    public void doReflushQR(String id) {
        // The map sits above subscribeOn, so the one-second sleep blocks an io thread, not the
        // main thread. The QR result therefore arrives at least 1000 ms after the response, and
        // the loading indicator stays up for that time.
        mRxDispos = mIModel.doReflushQR(id)
                .map(response -> {
                    //延迟1秒再返回结果
                    Thread.sleep(1000);
                    return response;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // Loading is shown only after the connectivity check passes. dissLoading in
                    // doFinally hides it on success, on error and on disposal alike.
                    mIView.showLoading(false, "");
                }).doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                }).subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doReflushQRResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Unlike the show and QR calls, the PDF and photo byte arrays go straight to the view with no
     * isTokenVolid check and no loading indicator.
     */
    public void doDownLoadPDF(String id) {
        mRxDispos = mIModel.doDownLoadPDF(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(bytes -> mIView.doDownLoadPDFResult(bytes), mErrorHander);
    }

    public void doDownLoadPhoto(String id) {
        mRxDispos = mIModel.doDownLoadPhoto(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(bytes -> mIView.doDownLoadPhotoResult(bytes), mErrorHander);
    }
}

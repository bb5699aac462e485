/*
 * Drives the license list screen: fetching licenses, checking a PIN, and revoking a license once
 * its PIN check passes. Each is an RxJava chain with network work on the io scheduler and view
 * callbacks on the main thread. Every chain checks connectivity on subscribe, sets mRxDispos to
 * null in doFinally and forwards errors to mErrorHander. Responses reach the view only when
 * isTokenVolid accepts them. Revocation is the only call that chains two requests and shows a
 * loading indicator.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILicensesContract;
import cn.com.torromex.health.mvp.model.LicensesModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LicensesPresenter extends BasePresenter<ILicensesContract.ILicensesView, ILicensesContract.ILicensesModel> {
    public LicensesPresenter(ILicensesContract.ILicensesView mIView) {
        inject(mIView, new LicensesModel());
    }

    /**
     * certNo is never sent to the model. It and the pin are handed back unchanged to the view
     * together with the check result.
     */
    public void doCheckPin(String pin, String certNo) {
        mRxDispos = mIModel.doCheckPin(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doCheckPinResult(response, certNo, pin);
                    }
                }, mErrorHander);
    }

    public void getLicenses() {
        mRxDispos = mIModel.getLicenses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getLicensesResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * p10 is used twice: first as the PIN for doCheckPin, then together with id for
     * revokeLicenses. The revoke request is made only when the check succeeds.
     */
    public void revokeLicenses(String id, String p10) {
        mRxDispos = mIModel.doCheckPin(p10)
                .flatMap(response -> {
                    // A failed check becomes an ApiException with code 1024 carrying the server's
                    // result_msg. That skips the revoke request and ends in mErrorHander. Both
                    // requests run on the io scheduler because flatMap sits above subscribeOn.
                    if (!response.isSuccess()) {
                        throw new ApiException(1024, response.getResult_msg());
                    }
                    return mIModel.revokeLicenses(id, p10);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.revokeLicensesResult(response);
                    }
                }, mErrorHander);
    }
}

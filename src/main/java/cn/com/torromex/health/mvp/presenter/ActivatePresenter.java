/*
 * Drives account activation: doSendCode requests an SMS code and doActivate submits the code with
 * a new password and public key. Each call runs its ActivateModel request on the io scheduler and
 * returns on the Android main thread. The response reaches the view only when isTokenVolid(mIView,
 * response) returns true, and errors go to the inherited mErrorHander. The inherited mRxDispos
 * holds the latest subscription and is cleared when that subscription ends.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IActivateContract;
import cn.com.torromex.health.mvp.model.ActivateModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ActivatePresenter extends BasePresenter<IActivateContract.IActivateView, IActivateContract.IActivateModel> {

    /**
     * Hands the view and a fresh ActivateModel to inject; the request methods then call through
     * mIView and mIModel.
     */
    public ActivatePresenter(IActivateContract.IActivateView mView) {
        inject(mView, new ActivateModel());
    }

    public void doSendCode(String phone, String idcard, int userType) {
        mRxDispos = mIModel.doSendCode(phone, idcard, userType)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    // Runs on the calling thread at subscription time. Throwing here fails the
                    // stream, so with no network the exception reaches mErrorHander instead of a
                    // response.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.doSendSMSCodeResult(response);
                }, mErrorHander);
    }

    public void doActivate(String phone, String code, String newPwd, String pubKey) {
        mRxDispos = mIModel.doActivate(phone, code, newPwd, pubKey)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.doActivateResult(response);
                }, mErrorHander);
    }
}

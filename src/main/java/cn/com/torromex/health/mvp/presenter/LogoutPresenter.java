/*
 * Handles account cancellation: sending an SMS code to a given phone number, then submitting that
 * code to log out. Both chains run on the io scheduler, deliver on the main thread, check
 * connectivity on subscribe, set mRxDispos to null in doFinally and send errors to mErrorHander.
 * Results reach the view only after isTokenVolid accepts them.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILogoutContract;
import cn.com.torromex.health.mvp.model.LogoutModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LogoutPresenter extends BasePresenter<ILogoutContract.ILogoutView, ILogoutContract.ILogoutModel> {
    public LogoutPresenter(ILogoutContract.ILogoutView mIView) {
        inject(mIView, new LogoutModel());
    }

    /**
     * type and receiverPhoneNo are passed to doSendSMSCode in this order without checks. No
     * loading indicator is shown while the code is sent.
     */
    public void doSendSmsCode(int type, String receiverPhoneNo) {
        mRxDispos = mIModel.doSendSMSCode(type, receiverPhoneNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doSendSMSCodeResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * code is sent as given. Loading is shown after the connectivity check and hidden in doFinally
     * on every outcome.
     */
    public void doLogout(String code) {
        mRxDispos = mIModel.doLogout(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "");
                }).doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doLogoutResult(response);
                    }
                }, mErrorHander);
    }
}

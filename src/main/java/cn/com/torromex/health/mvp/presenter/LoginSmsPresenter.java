/*
 * Handles SMS login in two steps: sending a verification code, then logging in with the phone and
 * the code. Both are RxJava chains that run on the io scheduler, deliver on the main thread, check
 * connectivity when subscribed, set mRxDispos to null in doFinally and send errors to
 * mErrorHander. Neither passes its response through isTokenVolid.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILoginSmsContract;
import cn.com.torromex.health.mvp.model.LoginSmsModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginSmsPresenter extends BasePresenter<ILoginSmsContract.ILoginSmsView, ILoginSmsContract.ILoginSmsModel> {
    public LoginSmsPresenter(ILoginSmsContract.ILoginSmsView mIView) {
        inject(mIView, new LoginSmsModel());
    }

    /**
     * feature and mode are forwarded to the model untouched. Sending a code shows no loading
     * indicator.
     */
    public void doSendCode(String phone, String feature, int mode) {
        mRxDispos = mIModel.doSendCode(phone, feature, mode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> mIView.doSendSMSCodeResult(response), mErrorHander);
    }

    /**
     * Loading is shown only once the connectivity check passes. doFinally hides it whether the
     * login succeeds, fails or is disposed.
     */
    public void doSmsLogin(String phone, String code) {
        mRxDispos = mIModel.doSmsLogin(phone, code)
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
                .subscribe(response -> mIView.doSmsLoginResult(response), mErrorHander);
    }
}

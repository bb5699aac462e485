/*
 * Sends an account-and-password login on the io scheduler and delivers the response to the view on
 * the main thread. A loading indicator is shown after the connectivity check and hidden in
 * doFinally.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILoginContract;
import cn.com.torromex.health.mvp.model.LoginModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter<ILoginContract.ILoginView, ILoginContract.ILoginModel> {
    public LoginPresenter(ILoginContract.ILoginView mIView) {
        inject(mIView, new LoginModel());
    }

    /**
     * The response goes to doPwdLoginResult without an isTokenVolid check, so the view sees every
     * response. Failures that produce no response, including the no-network case, reach
     * mErrorHander.
     */
    public void doPwdLogin(String account, String password) {
        mRxDispos = mIModel.doPwdLogin(account, password)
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
                .subscribe(response -> mIView.doPwdLoginResult(response), mErrorHander);
    }
}

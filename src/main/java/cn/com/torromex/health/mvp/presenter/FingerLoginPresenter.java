/*
 * Runs the fingerprint-based login request on a background thread and delivers its result to the
 * login view on the main thread. A network check runs first. A loading indicator covers the
 * request and is dismissed whatever the outcome.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IFingerLoginContract;
import cn.com.torromex.health.mvp.model.FingerLoginModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FingerLoginPresenter extends BasePresenter<IFingerLoginContract.IFingerLoginView, IFingerLoginContract.IFingerLoginModel> {

    public FingerLoginPresenter(IFingerLoginContract.IFingerLoginView view) {
        inject(view, new FingerLoginModel());
    }

    public void doFreeLogin(String authNo, String identity) {
        mRxDispos = mIModel.doFingerLogin(authNo, identity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    // doOnSubscribe runs on the calling thread before the io work starts. The
                    // offline exception ends the chain with onError, so mErrorHander receives it
                    // and showLoading is skipped.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    // doFinally runs on success, error or disposal, so dissLoading is also called
                    // on the offline path, where no indicator was shown.
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(list -> mIView.doFingerLoginResult(list), mErrorHander);
    }
}

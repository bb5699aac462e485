/*
 * Loads the list of certificate authorities for the certificate application screen. getCA asks the
 * model for the list on an IO thread and hands the response to getCAResult on the main thread, but
 * only when isTokenVolid accepts it. Stream errors go to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ICertApplyContract;
import cn.com.torromex.health.mvp.model.CertApplyModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CertApplyPresenter extends BasePresenter<ICertApplyContract.ICertApplyView, ICertApplyContract.ICertApplyModel> {

    public CertApplyPresenter(ICertApplyContract.ICertApplyView iView) {
        inject(iView, new CertApplyModel());
    }

    public void getCA() {
        mRxDispos = mIModel.getCAList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // This check runs on the calling thread when the chain is subscribed. The
                    // thrown exception is delivered to mErrorHander and not to the caller, and the
                    // model is never asked.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(caResponse -> {
                    if (isTokenVolid(mIView, caResponse)){
                        mIView.getCAResult(caResponse);
                    }
                }, mErrorHander);
    }
}

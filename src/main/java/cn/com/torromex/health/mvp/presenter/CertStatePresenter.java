/*
 * Submits a certificate application for the certificate-state screen. doApplyCert sends the CA
 * name, ID card number and phone through the model on an IO thread and shows a loading indicator
 * while the request runs. The response goes to the view on the main thread only if isTokenVolid
 * accepts it.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ICertStateContract;
import cn.com.torromex.health.mvp.model.CertStateModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CertStatePresenter extends BasePresenter<ICertStateContract.ICertStateView, ICertStateContract.ICertStateModel> {

    public CertStatePresenter(ICertStateContract.ICertStateView iView) {
        inject(iView, new CertStateModel());
    }

    public void doApplyCert(String caName, String idCard,String phone) {

        mRxDispos = mIModel.doApplyCert(caName,idCard,phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // This is checked on the calling thread before the upstream is subscribed.
                    // When the device is offline the indicator is never shown and the error goes
                    // to mErrorHander.
                    if (!DeviceUtil.isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false,"申请证书中");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) {
                        mIView.doApplyCertResult(baseResponse);
                    }
                }, mErrorHander);
    }
}

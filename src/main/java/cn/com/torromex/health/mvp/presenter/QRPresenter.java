/*
 * Sends a QR data string through QRModel on the IO scheduler, showing a loading indicator unless
 * the network check fails first. The response is passed to getQrDataResult on the main thread only
 * when isTokenVolid returns true.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IQRContract;
import cn.com.torromex.health.mvp.model.QRModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class QRPresenter extends BasePresenter<IQRContract.IQRView, IQRContract.IQRModel> {

    public QRPresenter(IQRContract.IQRView iQRView) {
        inject(iQRView, new QRModel());
    }

    public void getQrData(String data) {

        mRxDispos = mIModel.getQrData(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Throwing here routes the error to mErrorHander and skips showLoading, though
                    // doFinally still calls dissLoading.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.getQrDataResult(baseResponse);
                }, mErrorHander);

    }

}

/*
 * Fetches an authorization QR code and looks up the application behind a QR id. Each lookup goes
 * through an AuthQRModel on the io scheduler, and the result returns on the main thread to the
 * view without a token check. Errors go to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IAuthQRContract;
import cn.com.torromex.health.mvp.model.AuthQRModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthQRPresenter extends BasePresenter<IAuthQRContract.IAuthQRView, IAuthQRContract.IAuthQRModel> {
    public AuthQRPresenter(IAuthQRContract.IAuthQRView mView) {
        inject(mView, new AuthQRModel());
    }

    public void loadAuthQR() {
        mRxDispos = mIModel.getQr()//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // The indicator is shown only after the network check passes, and the matching
                    // dissLoading in doFinally closes it on any outcome.
                    mIView.showLoading(true, "");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })//
                .subscribe(response -> {
                    mIView.getQrResult(response);
                }, mErrorHander);
    }

    /**
     * 二维码查询
     *
     * @param qrId
     */
    public void getQrCodeApply(String qrId) {
        mRxDispos = mIModel.getQrCodeApply(qrId)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    // There is no loading indicator or token check here: the lookup result reaches
                    // getQrCodeApplyResult as is.
                    mIView.getQrCodeApplyResult(response);
                }, mErrorHander);
    }
}

/*
 * Drives the certificate screen. getCert loads certificate data, doRevokeCert chains a PIN check
 * into revocation, and doUpdateCert renews a certificate for a given validity. Each method builds
 * one RxJava chain that runs the model work on an IO thread, switches to the main thread, gates
 * the response with isTokenVolid and routes errors to mErrorHander. The chain's disposable is kept
 * in mRxDispos and cleared in doFinally.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ICertContract;
import cn.com.torromex.health.mvp.model.CertModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CertPresenter extends BasePresenter<ICertContract.ICertView, ICertContract.ICertModel> {

    public CertPresenter(ICertContract.ICertView iView) {
        inject(iView, new CertModel());
    }

    public void getCert() {
        // No loading indicator is shown here, unlike revoke and update. Only the network check can
        // fail the request before the model is subscribed.
        mRxDispos = mIModel.getCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(certResponse -> {
                    if (isTokenVolid(mIView, certResponse)){
                        mIView.getCertResult(certResponse);
                    }
                }, mErrorHander);
    }

    public void doRevokeCert(String serialNumber, String pin) {
        // the PIN is verified first; revocation only runs when the check succeeds
        mRxDispos = mIModel.doCheckPin(pin)
                .flatMap(baseResponse -> {
                    if (!baseResponse.isSuccess()) {
                        // A failed check becomes an ApiException carrying the server's message. It
                        // ends the chain in mErrorHander, so the model's doRevokeCert is never
                        // called.
                        throw new ApiException(1024,baseResponse.getResult_msg());
                    }
                    // This runs on the IO thread because it sits above subscribeOn. The same PIN
                    // is sent again with the serial number.
                    return mIModel.doRevokeCert(serialNumber, pin);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "吊销证书");
                })
                .doFinally(() -> {
                    // doFinally runs after success, error or disposal, so the indicator shown in
                    // doOnSubscribe is dismissed on each of those endings.
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)){
                        mIView.doRevokeCertResult(baseResponse);
                    }
                }, mErrorHander);
    }

    public void doUpdateCert(String certId, String validity) {
        mRxDispos = mIModel.doUpdateCert(certId, validity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "更新证书");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) {
                        mIView.doUpdateCertResult(baseResponse);
                    }
                }, mErrorHander);
    }
}

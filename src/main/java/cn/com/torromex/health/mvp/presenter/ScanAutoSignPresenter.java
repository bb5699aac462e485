/*
 * Enables automatic signing after a scan, either through a plain server request or through a local
 * signature made by the shield SDK's DunService. Each chain works on I/O threads, delivers results
 * on the Android main thread, checks connectivity at subscription, and keeps the running
 * subscription in the shared mRxDispos field until doFinally clears it. The DunService path runs
 * in a fixed order: list the device's certificates, sign with the first one, then send that
 * signature to the server.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.mvp.contract.IScanAutoSignContract;
import cn.com.torromex.health.mvp.model.ScanAutoSignModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ScanAutoSignPresenter extends BasePresenter<IScanAutoSignContract.IScanAutoSignView, IScanAutoSignContract.IScanAutoSignModel> {

    public ScanAutoSignPresenter(IScanAutoSignContract.IScanAutoSignView iView) {
        inject(iView, new ScanAutoSignModel());
    }

    /**
     * Requests the DANGER protocol, then the AUTOSIGN one only after the first succeeds, and joins
     * their contents in that order; for example "A" and "B" give "AB".
     */
    public void getProtocol() {
        mRxDispos = mIModel.getProtocol(ProtocolType.DANGER.getText())
                .flatMap(response ->
                        mIModel.getProtocol(ProtocolType.AUTOSIGN.getText()).map(response2 ->
                                 response.getBody().getProtocolContent() + response2.getBody().getProtocolContent())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // The indicator opens before the requests start and closes in doFinally; any
                    // failure, including no network, ends with the view getting an empty string
                    // instead of going through mErrorHander.
                    mIView.showLoading(true,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(s -> mIView.getProtocolResult(s),
                        e -> mIView.getProtocolResult(""));
    }

    /**
     * Sends the given values straight to the server with no local signing; the response reaches
     * the view only when isTokenVolid accepts it.
     */
    public void doActiveAutoSign(String cipherData, int authType, String cert) {
        mRxDispos = mIModel.doActiveAutoSign(cipherData, authType, cert)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.doActiveAutoSignResult(response);
                    }
                }, mErrorHander);
    }

    public void doDunActiveAutoSign(String cipherData, int authType, String cert) {
        // Queries certificates for this device's ID with the literal first argument "1"; the
        // response must report success and carry a non-empty body before signing can start.
        mRxDispos = mIModel.getCertUN("1", DeviceUtil.getDeviceID())
                .flatMap(response -> {
                    // The result code is parsed as an int to build the exception, so a non-numeric
                    // code fails with NumberFormatException instead; either way the chain ends at
                    // mErrorHander.
                    if (!response.isSuccess()) throw new ApiException(Integer.parseInt(response.getResult_code()),response.getResult_msg());
                    if (response.getBody() == null || response.getBody().isEmpty())
                        throw new ApiException(Integer.parseInt(response.getResult_code()),"当前没有证书,请先申请证书");
                    // 签名方法封装
                    return Observable.create((ObservableEmitter<String> source) -> {
                        // Signs with the first certificate in the list using SM2; the SDK callback
                        // is wrapped as a one-item Observable subscribed on the main thread, and
                        // SDK errors become ApiException with code 1024.
                        DunService.getInstance().signPkcs7WithUserName(response.getBody().get(0), SCCACertAlgType.SM2(), cert, cipherData, new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                source.onNext(s);
                                source.onComplete();
                            }

                            @Override
                            public void onError(String msg) {
                                source.onError(new ApiException(1024,msg));
                            }
                        });
                    }).subscribeOn(AndroidSchedulers.mainThread());
                })
                .flatMap(certData ->
                        mIModel.doDunActiveAutoSign(certData, authType, cert).subscribeOn(Schedulers.io())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // showLoading runs on the thread that calls this method, because doOnSubscribe
                    // sits below the subscribeOn calls and is invoked during subscribe itself.
                    mIView.showLoading(true,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.doActiveAutoSignResult(response);
                    }
                }, mErrorHander);
    }
}

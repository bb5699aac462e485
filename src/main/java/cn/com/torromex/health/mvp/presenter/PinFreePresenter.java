/*
 * Handles PIN-free authorisation. It authorises or checks a PIN, reads the current PIN-free
 * status, and loads the agreement text by fetching two protocol types together and joining them.
 * Requests run on the io scheduler, report on the main thread and fail early through mErrorHander
 * when offline; getProtocol is the exception, since its errors become an empty string. Every
 * request calls dissLoading when it ends, but only getProtocol calls showLoading itself.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IPinFreeContract;
import cn.com.torromex.health.mvp.model.PinFreeModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

/**
 * PIN免证 P
 */
public class PinFreePresenter extends BasePresenter<IPinFreeContract.IPinFreeView, IPinFreeContract.IPinFreeModel> {

    public PinFreePresenter(IPinFreeContract.IPinFreeView iView) {
        inject(iView, new PinFreeModel());
    }

    /**
     * status, tp and pin are passed back to doPinAuthorizeResult along with the response, so the
     * view receives the values it sent.
     */
    public void doPinAuthorize(String pin, int tp, int status, String deviceId) {
        mRxDispos = mIModel.doPinAuthorize(pin, tp, status, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doPinAuthorizeResult(response, status, tp,pin);
                    }
                }, mErrorHander);
    }

    /**
     * Reads the current PIN-free status, and only responses accepted by isTokenVolid reach the
     * view.
     */
    public void getFreeStatus() {
        mRxDispos = mIModel.getFreeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getFreeStatusResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Any error, including the offline exception or a failure in either request, ends in
     * getProtocolResult(""), so the view always receives a string and mErrorHander is not used.
     */
    public void getProtocol() {
        // zip waits for both protocol requests and emits once. The PINFREE text comes first, and
        // the ELECTSIGN text is appended directly after it with no separator.
        mRxDispos = Observable.zip(mIModel.getProtocol(ProtocolType.PINFREE.getText()), mIModel.getProtocol(ProtocolType.ELECTSIGN.getText()), new BiFunction<ProtocolResponse, ProtocolResponse, String>() {
                    @Override
                    public String apply(ProtocolResponse response, ProtocolResponse response2) throws Exception {
                        return response.getBody().getProtocolContent() + response2.getBody().getProtocolContent();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // This runs only after the connectivity check passes, and dissLoading in
                    // doFinally hides it however the request ends.
                    mIView.showLoading(true, "");
                }).doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(protocol -> mIView.getProtocolResult(protocol), e -> mIView.getProtocolResult(""));
    }

    /**
     * pin is passed back with the response so the view receives the value that was checked.
     */
    public void doCheckPin(String pin) {
        mRxDispos = mIModel.doCheckPin(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doCheckPinResult(response, pin);
                    }
                }, mErrorHander);
    }
}

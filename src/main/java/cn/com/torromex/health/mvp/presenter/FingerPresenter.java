/*
 * Runs the network requests behind turning on fingerprint login: fetching a certificate, enabling
 * fingerprint login with a certificate, identity and PIN, checking a PIN, fetching a nonce, and
 * loading the agreement text. Each method takes an Observable from FingerModel, runs it on the io
 * scheduler and delivers on the main thread. A network check runs at subscription time, and each
 * result goes to a matching IFingerView callback. All methods share the mRxDispos field, which
 * always holds the latest subscription because each call overwrites it, and each doFinally sets it
 * back to null.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IFingerContract;
import cn.com.torromex.health.mvp.model.FingerModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

public class FingerPresenter extends BasePresenter<IFingerContract.IFingerView, IFingerContract.IFingerModel> {

    public FingerPresenter(IFingerContract.IFingerView view) {
        inject(view, new FingerModel());
    }

    public void getCert() {
        mRxDispos = mIModel.getCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    // When offline, this exception goes to mErrorHander and no certificate result
                    // reaches the view.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe((response) -> {
                    // getCertResult is called only when isTokenVolid accepts the response; any
                    // other response is dropped here.
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCertResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Identical to getCert except that it calls the model's getCert overload with the device ID.
     * Both deliver to getCertResult.
     */
    public void getDunCert() {
        mRxDispos = mIModel.getCert(DeviceUtil.getDeviceID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe((response) -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCertResult(response);
                    }
                }, mErrorHander);
    }

    public void enableFinger(String cert, String identity, String pin) {
        mRxDispos = mIModel.enableFinger(cert, identity, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe((response) -> mIView.enableFingerResult(response), mErrorHander);
    }

    public void doCheckPin(String pin) {
        mRxDispos = mIModel.doCheckPin(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                    // dissLoading in doFinally balances this call on success, error and disposal.
                    // On the offline path it runs even though this line was skipped.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe((response) -> {
                    if (isTokenVolid(mIView, response)) {
                        // The original pin travels back with the response, so the view can use the
                        // PIN that was checked.
                        mIView.doCheckPinResult(response, pin);
                    }
                }, mErrorHander);
    }

    public void getNonce() {
        mRxDispos = mIModel.getNonce()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe((response) -> mIView.getNonceResult(response), mErrorHander);
    }

    public void getProtocol() {
        // zip pairs the single response from each request. It concatenates the first (privacy)
        // content with the second (fingerprint) content, so "P" and "F" yield "PF". An exception
        // in apply ends the chain with an error.
        mRxDispos = Observable.zip(mIModel.getProtocol(ProtocolType.PRIVACY.getText()), mIModel.getProtocol(ProtocolType.FINGER.getText()), new BiFunction<ProtocolResponse, ProtocolResponse, String>() {
            @Override
            public String apply(ProtocolResponse municipalitiesResponse, ProtocolResponse hospitalsResponse) throws Exception {
                return municipalitiesResponse.getBody().getProtocolContent() + hospitalsResponse.getBody().getProtocolContent();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    // Errors from this check, either request or the join all reach the error
                    // lambda below, so the view receives an empty string instead of mErrorHander
                    // being called.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(s -> mIView.getProtocolResult(s), e -> mIView.getProtocolResult(""));
    }
}

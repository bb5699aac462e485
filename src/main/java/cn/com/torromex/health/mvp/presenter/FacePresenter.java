/*
 * Runs the network requests behind turning on face login: fetching a certificate, enabling face
 * login with a certificate, identity and PIN, checking a PIN, fetching a nonce, and loading the
 * agreement text. Each method builds an Rx chain from FaceModel that runs on the io scheduler and
 * delivers on the main thread. A network check runs before each request, and each result goes to a
 * matching IFaceView callback. The shared mRxDispos field holds only the most recently started
 * request, because every call overwrites it, and each chain's doFinally sets it back to null.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IFaceContract;
import cn.com.torromex.health.mvp.model.FaceModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

public class FacePresenter extends BasePresenter<IFaceContract.IFaceView, IFaceContract.IFaceModel> {

    public FacePresenter(IFaceContract.IFaceView view) {
        inject(view, new FaceModel());
    }

    public void getCert() {
        mRxDispos = mIModel.getCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    // When offline, this exception is routed to mErrorHander and getCertResult is
                    // not called.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe((response) -> {
                    // The certificate reaches the view only when isTokenVolid accepts the
                    // response; otherwise this method delivers nothing to getCertResult.
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCertResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Same chain as getCert, but it calls the model's getCert overload with the device ID, and
     * both report to the same getCertResult callback.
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

    public void enableFace(String cert, String identity, String pin) {
        mRxDispos = mIModel.enableFace(cert, identity, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe((response) -> mIView.enableFaceResult(response), mErrorHander);
    }

    public void doCheckPin(String pin) {
        mRxDispos = mIModel.doCheckPin(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                    // The paired dissLoading sits in doFinally, so the indicator is dismissed on
                    // success, error or disposal, including the offline path where this line is
                    // skipped.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe((response) -> {
                    if (isTokenVolid(mIView, response)) {
                        // The checked pin is passed back with the response, so the view knows
                        // which PIN the result belongs to.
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
        // zip waits for one response from each request. It joins the first (privacy) content with
        // the second (face) content, with no separator, so "P" and "F" become "PF". An exception
        // thrown in apply ends the chain with an error.
        mRxDispos = Observable.zip(mIModel.getProtocol(ProtocolType.PRIVACY.getText()), mIModel.getProtocol(ProtocolType.FACE.getText()), new BiFunction<ProtocolResponse, ProtocolResponse, String>() {
            @Override
            public String apply(ProtocolResponse municipalitiesResponse, ProtocolResponse hospitalsResponse) throws Exception {
                return municipalitiesResponse.getBody().getProtocolContent() + hospitalsResponse.getBody().getProtocolContent();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    // Any error here, including this offline exception, reaches the error lambda
                    // below instead of mErrorHander, so the view gets an empty string.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(s -> mIView.getProtocolResult(s), e -> mIView.getProtocolResult(""));
    }
}

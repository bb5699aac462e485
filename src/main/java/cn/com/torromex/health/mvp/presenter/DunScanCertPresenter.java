/*
 * Drives the certificate screen's server calls and its signing flows, each as one RxJava chain
 * whose Disposable is held in mRxDispos until doFinally clears it. The plain queries (certificate
 * list, no-sign query, free status) run the model call on the io scheduler and deliver the result
 * on the main thread. The three signing flows follow the same pattern. Each first fetches the data
 * to sign and stops if that reply is unsuccessful. It then signs the data through the DunService
 * SDK with the user's SM2 certificate and pwd, and posts the signature back in a second model
 * call. Every chain checks connectivity on subscribe and sends failures to mErrorHander, and a
 * result reaches the view only when isTokenVolid accepts it.
 */
package cn.com.torromex.health.mvp.presenter;

import android.util.Base64;

import cn.com.torromex.health.http.response.ScanLoginSignResponse;
import cn.com.torromex.health.mvp.contract.IDunScanCertContract;
import cn.com.torromex.health.mvp.model.DunScanCertModel;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DunScanCertPresenter extends
        BasePresenter<IDunScanCertContract.IDunScanCertView, IDunScanCertContract.IDunScanCertModel> {

    /**
     * Pairs the view with a new DunScanCertModel through the base class's inject; the request
     * methods below use the mIView and mIModel fields.
     */
    public DunScanCertPresenter(IDunScanCertContract.IDunScanCertView view) {
        inject(view, new DunScanCertModel());
    }

    /**
     * 获取证书列表
     */
    public void getCert(String userId) {

        // The device ID and userId select which certificates are listed; the request runs on io
        // and its result is delivered on the main thread.
        mRxDispos = mIModel.getCert(DeviceUtil.getDeviceID(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe runs as soon as subscribe is called, so when offline this
                    // exception disposes the chain before the request goes out and reaches
                    // mErrorHander as a "网络异常" error.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    // Runs whether the chain completes, fails or is disposed, so the reference is
                    // dropped in every outcome.
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    // The view gets the certificate list only when isTokenVolid returns true for
                    // this response.
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCertResult(response);
                    }
                }, mErrorHander);

    }

    /**
     * 登录应用
     */
    public void doLogin(String sessionId, String pwd, String userId) {

        // Three steps run in order: fetch the login sign task for sessionId, sign its toSign value
        // on the device, then send the signature to getLoginSignCheck. A failure at any step skips
        // the remaining steps and ends in mErrorHander.
        mRxDispos = mIModel.getLoginSign(sessionId)
                .flatMap(response -> {

                    // An unsuccessful reply stops the chain here, and result_code must be numeric:
                    // "1001" becomes ApiException(1001, result_msg). A non-numeric code makes
                    // parseInt throw NumberFormatException, which reaches mErrorHander the same
                    // way.
                    if (!response.isSuccess()) {
                        throw new ApiException(Integer.parseInt(response.getResult_code()), response.getResult_msg());
                    }

                    // Wraps the callback-based SDK call in an Observable that emits the same
                    // response, with toSign replaced by the signature, and then completes. It is
                    // subscribed on the main thread, so the SDK call is made there.
                    return Observable.create((ObservableOnSubscribe<ScanLoginSignResponse>) emitter -> {

                        // 数据类型
                        String busiType = response.getBody().getBusiType();
                        String userName;
                        byte[] data;

                        // busiType picks the signature format. A null value makes the String
                        // switch throw NullPointerException, which Observable.create passes to
                        // onError.
                        switch (busiType) {

                            // 待签名数据 P1签名
                            case "APPSIGNH5PDF":
                                userName = UserDunUtil.getUserName(userId);
                                // P1 signing works on raw bytes, so the Base64 toSign text is
                                // decoded first; malformed Base64 makes decode throw
                                // IllegalArgumentException.
                                data = Base64.decode(response.getBody().getToSign(), Base64.NO_WRAP);
                                // Signs with the SM2 certificate of the user named by userId,
                                // unlocked by pwd; the outcome arrives only through the callback
                                // below.
                                DunService.getInstance().p1Sign_GBWithUserNameByte(userName, SCCACertAlgType.SM2(), data, pwd, new CallBack() {
                                    @Override
                                    public void onSuccess(String result) {

                                        // The signature overwrites toSign on the same response
                                        // object, so the next flatMap reads it through getToSign
                                        // together with the unchanged busiType.
                                        response.getBody().setToSign(result);

                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        // SDK errors become an ApiException with code -1 and the
                                        // message that ErrorUtil.getErrorMsg derives from the SDK
                                        // text.
                                        emitter.onError(new ApiException(-1, ErrorUtil.getErrorMsg(errorMsg)));
                                    }
                                });
                                break;

                            // 待签名数据 P7签名
                            case "APPSIGNLOGIN":
                            // Login and H5 data requests both take a PKCS#7 signature over the
                            // toSign string exactly as received, with no Base64 decoding.
                            case "APPSIGNH5DATA":
                                userName = UserDunUtil.getUserName(userId);
                                DunService.getInstance().signPkcs7WithUserName(userName, SCCACertAlgType.SM2(), response.getBody().getToSign(), pwd, new CallBack() {

                                    @Override
                                    public void onSuccess(String result) {

                                        response.getBody().setToSign(result);

                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        emitter.onError(new ApiException(-1, ErrorUtil.getErrorMsg(errorMsg)));
                                    }
                                });
                                break;
                        }

                    }).subscribeOn(AndroidSchedulers.mainThread());
                })
                .flatMap(response ->
                        mIModel.getLoginSignCheck(
                                sessionId
                                , DeviceUtil.getDeviceID()
                                , UserDunUtil.getUserName(userId)
                                , response.getBody().getToSign()
                                , response.getBody().getBusiType()
                        ).subscribeOn(Schedulers.io())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // The loading indicator is shown only after the connectivity check passes, and
                    // doFinally hides it again for every outcome.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doLoginResult(response);
                    }
                }, mErrorHander);

    }

    /**
     * 文字P7签名
     */
    public void doP7Sign(String sessionId, String pwd, String userId) {

        // Same two-request shape as doLogin, but always a PKCS#7 signature: query the P7 task,
        // sign its toSign string, then submit the signature to doP7Sign.
        mRxDispos = mIModel.doQueryP7Sign(sessionId)
                .flatMap(response -> {

                    if (!response.isSuccess()) {
                        throw new ApiException(Integer.parseInt(response.getResult_code()), response.getResult_msg());
                    }

                    // Emits only the signature String, because the submit call needs nothing else
                    // from the query reply besides sessionId and userId, which it already has.
                    return Observable.create((ObservableOnSubscribe<String>) emitter -> {
                        String userName = UserDunUtil.getUserName(userId);
                        DunService.getInstance().signPkcs7WithUserName(userName, SCCACertAlgType.SM2(), response.getBody().getToSign(), pwd, new CallBack() {
                            @Override
                            public void onSuccess(String result) {

                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                emitter.onError(new ApiException(-1, ErrorUtil.getErrorMsg(errorMsg)));
                            }
                        });

                    }).subscribeOn(AndroidSchedulers.mainThread());
                })
                .flatMap(signedData ->
                        mIModel.doP7Sign(
                                sessionId
                                , DeviceUtil.getDeviceID()
                                , signedData
                                , UserDunUtil.getUserName(userId)
                        ).subscribeOn(Schedulers.io())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        // doSignResult is shared with doP1Sign, so the view receives both
                        // signature kinds through one callback.
                        mIView.doSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * P1签名
     */
    public void doP1Sign(String sessionId, String pwd, String userId) {

        // P1 counterpart of doP7Sign: toSign is decoded from Base64 to bytes and signed with the
        // GB P1 routine before doP1Sign submits the result.
        mRxDispos = mIModel.doQueryP1Sign(sessionId)
                .flatMap(response -> {

                    if (!response.isSuccess()) {
                        throw new ApiException(Integer.parseInt(response.getResult_code()), response.getResult_msg());
                    }

                    return Observable.create((ObservableOnSubscribe<String>) emitter -> {
                        String userName = UserDunUtil.getUserName(userId);
                        byte[] data = Base64.decode(response.getBody().getToSign(), Base64.NO_WRAP);
                        DunService.getInstance().p1Sign_GBWithUserNameByte(userName, SCCACertAlgType.SM2(), data, pwd, new CallBack() {
                            @Override
                            public void onSuccess(String result) {

                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                emitter.onError(new ApiException(-1, ErrorUtil.getErrorMsg(errorMsg)));
                            }
                        });

                    }).subscribeOn(AndroidSchedulers.mainThread());
                })
                .flatMap(signedData ->
                        mIModel.doP1Sign(
                                sessionId
                                , DeviceUtil.getDeviceID()
                                , signedData
                                , UserDunUtil.getUserName(userId)
                        ).subscribeOn(Schedulers.io())
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 免签名查询
     */
    public void doQueryNoSign(String sessionId) {

        // A single request with no loading indicator; the reply goes to doQueryNoSignResult once
        // isTokenVolid accepts it.
        mRxDispos = mIModel.doQueryNoSign(sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doQueryNoSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 获取免密状态
     */
    public void getFreeStatus() {

        // A single request with no arguments and no showLoading call; the reply goes to
        // getFreeStatusResult once isTokenVolid accepts it.
        mRxDispos = mIModel.getFreeStatus()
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
                        mIView.getFreeStatusResult(response);
                    }
                }, mErrorHander);
    }
}

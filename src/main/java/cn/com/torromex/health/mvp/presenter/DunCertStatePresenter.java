/*
 * Applies for a new certificate on the device and records agreement updates through the mobile
 * shield SDK. doApplyCert chains four steps: the SDK generates a P10 request, the server issues
 * certificates for it, the SDK imports them, and doCertOk confirms the imported certificate id.
 * When the final response is successful, doFinally triggers savePin, which stores the PIN locally
 * only if the free-status body reports active equal to 1. doUpdateAgree looks up the local
 * certificate's serial number before sending the agreement flag.
 */
package cn.com.torromex.health.mvp.presenter;

import android.text.TextUtils;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IDunCertStateContract;
import cn.com.torromex.health.mvp.model.DunCertStateModel;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

public class DunCertStatePresenter extends BasePresenter<IDunCertStateContract.IDunCertStateView, IDunCertStateContract.IDunCertStateModel> {

    public DunCertStatePresenter(IDunCertStateContract.IDunCertStateView view) {
        inject(view, new DunCertStateModel());
    }

    /**
     * 申请证书
     */
    public void doApplyCert(String userId, String caId, String certId, String pin) {
        // This single-element array lets the subscribe lambda hand the success flag to doFinally,
        // since captured locals must be effectively final.
        final boolean[] applied = {false};
        mRxDispos = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The cached user is read from SPUtil under the key USER, and its cellphone goes
                // into the request. If this returns null, getCellphone throws, and
                // Observable.create routes that exception to onError.
                UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
                // The pin, the fixed subject values and the phone number are passed to the SDK.
                // The string it hands to onSuccess is forwarded as the P10 request for the next
                // step.
                DunService.getInstance().getP10CsrWithUsername(UserDunUtil.getUserName(caId), SCCACertAlgType.SM2(), pin,
                        "EXAMPLE", "123456", user.getCellphone(), "contact@mail.example", new CallBack() {
                            @Override
                            public void onSuccess(String type) {
                                emitter.onNext(type);
                                emitter.onComplete();
                            }
                            @Override
                            public void onError(String msg) {
                                emitter.onError(new ApiException(1024, msg));
                            }
                        });
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<ApplyCertResponse>>() {
                    @Override
                    public ObservableSource<ApplyCertResponse> apply(String p10) throws Exception {
                        // The server request carries the device id, the P10, the CA-specific user
                        // name and the certificate id given by the caller.
                        return mIModel.doApplyCert(userId, caId, DeviceUtil.getDeviceID(), p10, UserDunUtil.getUserName(caId), certId).subscribeOn(Schedulers.io());
                    }
                }).flatMap((Function<ApplyCertResponse, Observable<String>>) applyCertResponse -> {
            if (!applyCertResponse.isSuccess()) {
                // A failed issue response becomes an ApiException built from its result code,
                // which stops the chain before any import. A non-numeric code throws
                // NumberFormatException instead.
                throw new ApiException(Integer.parseInt(applyCertResponse.getResult_code()), applyCertResponse.getResult_msg());
            }
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    // The import uses the same CA-derived user name as the P10 step. On success it
                    // emits the certificate id from the issue response; on failure it emits code
                    // 1024.
                    DunService.getInstance().importCertWithUsername(UserDunUtil.getUserName(caId), applyCertResponse.getBody().getSignCert(), SCCACertAlgType.SM2(),
                            applyCertResponse.getBody().getEncCert(), applyCertResponse.getBody().getEncKey(), new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    emitter.onNext(applyCertResponse.getBody().getCertId());
                                    emitter.onComplete();
                                }

                                @Override
                                public void onError(String s) {
                                    emitter.onError(new ApiException(1024, "导入证书失败"));
                                }
                            });
                }
            }).subscribeOn(AndroidSchedulers.mainThread());
        }).flatMap(new Function<String, ObservableSource<BaseResponse>>() {
            @Override
            public ObservableSource<BaseResponse> apply(String certId) throws Exception {
                // Confirmation needs the certificate id from the issue response. If that id is
                // empty, the chain fails with code 10087 instead of calling doCertOk.
                if (TextUtils.isEmpty(certId)) {
                    throw new ApiException(10087, "未知原因导致导入证书失败");
                }
                return mIModel.doCertOk(certId).subscribeOn(Schedulers.io());
            }
        }).subscribeOn(Schedulers.io())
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
                    // mRxDispos is cleared first, so the disposable assigned inside savePin is not
                    // overwritten.
                    if (applied[0]) {
                        savePin(pin);
                    }
                })
                .subscribe(response -> {
                    // The flag is set from isSuccess before the token check. A successful response
                    // therefore still triggers savePin even when isTokenVolid rejects it and the
                    // view is not notified.
                    applied[0] = response.isSuccess();
                    if (isTokenVolid(mIView, response)) {
                        mIView.doApplyCertResult(response);
                    }
                }, e -> {
                    // After the generic handler runs, the view still gets a failed BaseResponse
                    // with code -1 and the exception message. doApplyCertResult therefore sees
                    // every failure, including a failed network check.
                    mErrorHander.accept(e);

                    BaseResponse baseResponse = new BaseResponse();
                    baseResponse.setSuccess(false);
                    baseResponse.setResult_code("-1");
                    baseResponse.setResult_msg(e.getMessage());
                    mIView.doApplyCertResult(baseResponse);
                });
    }

    /**
     * This runs after a successful application. It writes the PIN under Config.getCertPin() only
     * when the free-status response passes isTokenVolid and its body's active value is 1.
     */
    protected void savePin(String pin) {
        mRxDispos = mIModel.getFreeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response) && 1 == response.getBody().getActive()) {
                        SPUtil.put(Config.getCertPin(), pin);
                    }
                }, mErrorHander);
    }

    /**
     * 更新
     */
    public void doUpdateAgree(String appId, String userId, String agreeFlag){
        // The SDK looks up the certificate detail for userId, and the server receives its serial
        // number in place of the user id. The update response is discarded, only errors reach
        // mErrorHander, and mRxDispos is cleared when the chain ends.
        mRxDispos = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                DunService.getInstance().getCertInfoDetailWithUsername(userId, SCCACertAlgType.SM2(), new ICertListReturnListener() {
                    @Override
                    public void onSuccess(CertBaseDataBean certBaseDataBean) {
                        emitter.onNext(certBaseDataBean.cert.seriealNum);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String s) {
                        emitter.onError(new Throwable(s));
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<String, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(String s) throws Exception {
                        return mIModel.doUpdateAgree(appId, s, agreeFlag).subscribeOn(Schedulers.io());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mRxDispos = null)
                .subscribe((b) -> {}, mErrorHander);
    }
}

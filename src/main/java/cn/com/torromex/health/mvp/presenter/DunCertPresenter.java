/*
 * Manages the certificates for the current device: listing them, revoking one, renewing one and
 * recording agreement. Revocation and renewal first verify the PIN with the server and stop with
 * an ApiException if it is rejected. Renewal then asks the server for new certificates, imports
 * them into DunService and confirms the import with doCertOk. After a successful renewal,
 * doFinally calls savePin, which stores the PIN in SPUtil only when the free-status body reports
 * active equal to 1. Network work runs on io and results reach the view on the main thread.
 */
package cn.com.torromex.health.mvp.presenter;

import android.text.TextUtils;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.mvp.contract.IDunCertContract;
import cn.com.torromex.health.mvp.model.DunCertModel;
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

public class DunCertPresenter extends BasePresenter<IDunCertContract.IDunCertView, IDunCertContract.IDunCertModel> {
    public DunCertPresenter(IDunCertContract.IDunCertView view) {
        inject(view, new DunCertModel());
    }

    /**
     * 获取云证书列表
     */
    public void getCert(){
        // The list is requested with the device identifier from DeviceUtil, and no loading
        // indicator is shown for it.
        mRxDispos = mIModel.getCert(DeviceUtil.getDeviceID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCertResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 吊销证书
     * @param certId        证书ID
     * @param pin           PIN码
     */
    public void doRevokeCert(String certId, String pin){
        // flatMap makes the revoke call depend on the PIN check. doRevokeCert is only subscribed
        // after a successful check response, so a rejected PIN never reaches it.
        mRxDispos =  mIModel.doCheckPin(pin)
                .flatMap(new Function<BaseResponse, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(BaseResponse baseResponse) throws Exception {
                        if (!baseResponse.isSuccess()) {
                            // A rejected PIN becomes an ApiException with code 1024 and the server
                            // message. It skips the revoke call and goes straight to mErrorHander.
                            throw new ApiException(1024, baseResponse.getResult_msg());
                        }
                        return mIModel.doRevokeCert(certId, pin);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doRevokeCertResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 更新
     * @param pin       证书PIN码
     * @param cert      当前用户使用的证书
     * @param validity  延期年限
     */
    public void doUpdateCert(String pin, Cert cert, String validity){
        // This one-element array lets the subscribe lambda record success for doFinally to read,
        // because lambdas can only capture effectively final locals.
        final boolean[] renewed = {false};
        mRxDispos = mIModel.doCheckPin(pin)
                .flatMap(new Function<BaseResponse, ObservableSource<ApplyCertResponse>>() {
                    @Override
                    public ObservableSource<ApplyCertResponse> apply(BaseResponse baseResponse) throws Exception {
                        if (!baseResponse.isSuccess()) {
                            // The server's result code is parsed into the ApiException. A
                            // non-numeric code makes parseInt throw NumberFormatException instead,
                            // which still ends in the error consumer below.
                            throw new ApiException(Integer.parseInt(baseResponse.getResult_code()), baseResponse.getResult_msg());
                        }
                        // The SDK user name is derived from the certificate's CA id through
                        // UserDunUtil. The same name is passed to the import step below, so both
                        // steps use one account name.
                        return mIModel.doUpdateCert(cert.getId(), UserDunUtil.getUserName(cert.getCaId()), validity)
                                .subscribeOn(Schedulers.io());
                    }
                })
                .flatMap((Function<ApplyCertResponse, Observable<String>>) applyCertResponse -> {
                    if (!applyCertResponse.isSuccess()) {
                        throw new ApiException(Integer.parseInt(applyCertResponse.getResult_code()), applyCertResponse.getResult_msg());
                    }
                    // The SDK's callback-based import is wrapped in Observable.create so its
                    // result joins the chain. On success it emits the new certificate id taken
                    // from the server response; on failure it emits an ApiException with code
                    // 1024.
                    return Observable.create((ObservableOnSubscribe<String>) emitter -> {
                        DunService.getInstance().importCertWithUsername(UserDunUtil.getUserName(cert.getCaId()), applyCertResponse.getBody().getSignCert(), SCCACertAlgType.SM2(),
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
                    }).subscribeOn(AndroidSchedulers.mainThread());
                })
                .flatMap(new Function<String, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(String certId) throws Exception {
                        // An empty or null certificate id leaves nothing to confirm, so the chain
                        // fails with code 10087 instead of calling doCertOk.
                        if (TextUtils.isEmpty(certId)) {
                            throw new ApiException(10087, "未知原因导致导入证书失败");
                        }
                        return mIModel.doCertOk(certId).subscribeOn(Schedulers.io());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                    // mRxDispos has already been cleared, so the disposable that savePin assigns
                    // is kept. renewed[0] is true only if onNext saw a successful response that
                    // passed isTokenVolid.
                    if (renewed[0]) {
                        savePin(pin);
                    }
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        // The flag is recorded before the view callback. doFinally runs after
                        // onNext and onComplete, so it sees this value when deciding whether to
                        // save the PIN.
                        renewed[0] = response.isSuccess();
                        mIView.doUpdateCertResult(response);
                    }
                }, e -> {
                    // The generic handler runs first. The view then still receives a failed
                    // ApplyCertResponse with code -1 and the exception message, so
                    // doUpdateCertResult is called on both paths while renewed[0] stays false.
                    mErrorHander.accept(e);
                    ApplyCertResponse applyCertResponse = new ApplyCertResponse();
                    applyCertResponse.setSuccess(false);
                    applyCertResponse.setResult_code("-1");
                    applyCertResponse.setResult_msg(e.getMessage());
                    mIView.doUpdateCertResult(applyCertResponse);
                });
    }

    /**
     * This is reached only from a successful renewal. It checks the free status and writes the PIN
     * under Config.getCertPin() only when the response passes isTokenVolid and its body's active
     * value equals 1; otherwise nothing is stored.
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
     * 同意更新协议
     */
    public void doUpdateAgree(String appId, String userId, String agreeFlag){
        // The SDK is asked for the certificate detail of userId. The certificate's serial number,
        // not the user id, is then sent as the second argument of the agreement update.
        Observable.create(new ObservableOnSubscribe<String>() {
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
                        // An SDK failure becomes a plain Throwable carrying the SDK message and
                        // goes to mErrorHander. The result of a successful update is ignored.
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
                .subscribe((b) -> {}, mErrorHander);
    }
}

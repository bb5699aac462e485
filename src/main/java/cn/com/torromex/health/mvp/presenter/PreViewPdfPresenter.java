/*
 * Drives the PDF preview and signing screen: each public method starts from a call on
 * PreViewPdfModel, runs the work on the IO scheduler, delivers results to the view on the main
 * thread and sends errors to mErrorHander. Every method stores its subscription in the shared
 * mRxDispos field and clears it in doFinally. Every chain except getPdf forwards the response to
 * the view only when isTokenVolid returns true. getPdf writes the downloaded bytes to a cache file
 * and hands the view its path. doQueryP1Sign chains three steps: fetch the data to sign, sign it
 * locally through the DunService SDK with the user's PIN, then upload the signature.
 */
package cn.com.torromex.health.mvp.presenter;

import android.util.Base64;

import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.mvp.contract.IPreViewPdfContract;
import cn.com.torromex.health.mvp.model.PreViewPdfModel;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class PreViewPdfPresenter extends BasePresenter<IPreViewPdfContract.IPreViewPdfView, IPreViewPdfContract.IPreViewPdfModel> {

    public PreViewPdfPresenter(IPreViewPdfContract.IPreViewPdfView iView) {
        // Each presenter instance pairs its view with a fresh PreViewPdfModel.
        inject(iView, new PreViewPdfModel());
    }

    /**
     * 加载pdf
     *
     * @param filePath
     */
    public void getPdf(String filePath) {
        // The map step runs on the IO scheduler because it sits upstream of observeOn, so the body
        // is read and written to disk off the main thread. No loading indicator is shown for this
        // download.
        mRxDispos = mIModel.getPdf(filePath)
                .map(responseBody -> {
                    // A JSON content type means the server answered with an error body instead of
                    // a PDF, so it becomes an ApiException with code -1. A response with no
                    // content type makes requireNonNull throw, which also ends in mErrorHander.
                    if (!Objects.requireNonNull(responseBody.contentType()).toString().contains("application/json")) {
                        // Each download goes to a fresh random cache path, and that path, not the
                        // bytes, is what reaches getPdfResult.
                        String pdfPath = CacheUtil.getPdfRandomPath();
                        FileUtil.save2File(pdfPath, responseBody.bytes());
                        return pdfPath;
                    }else {
                        throw new ApiException(-1, "下载PDF异常");
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // An exception thrown in doOnSubscribe is delivered to mErrorHander instead of
                    // the success consumer, so with no network the view only receives the error.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(pdfPath -> mIView.getPdfResult(pdfPath), mErrorHander);
    }

    /**
     * pdf 签名
     *
     * @param fileId
     * @param pwd
     * @param userId
     */
    public void doPdfSign(String fileId, String pwd, String userId) {
        mRxDispos = mIModel.doPdfSign(fileId, pwd, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The network check comes before showLoading, so offline no indicator appears,
                    // yet doFinally still calls dissLoading after success, error or disposal.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    // The sign result is passed on only when isTokenVolid accepts the response.
                    if (isTokenVolid(mIView, baseResponse)) mIView.doPdfSignResult(baseResponse);
                }, mErrorHander);
    }

    /**
     * 获取cert
     *
     * @param tipId
     */
    public void getCertUn(String tipId) {
        // The model receives the user name that UserDunUtil derives from tipId plus this device's
        // ID, not tipId itself.
        mRxDispos = mIModel.getCertUn(UserDunUtil.getUserName(tipId),  DeviceUtil.getDeviceID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.getCertUnResult(baseResponse);
                }, mErrorHander);
    }

    /**
     * request加签
     *
     * @param baseId
     * @param value  pin码
     * @param caId  用于获取签名用户名
     */
    public void doQueryP1Sign(String baseId, String value ,String caId) {

        // Step one fetches the payload to sign for baseId, and the two flatMaps below turn it into
        // a local signature and then into the upload result. A failure at any step skips the
        // remaining steps and goes to mErrorHander.
        mRxDispos = mIModel.doQueryP1Sign(baseId)
                .flatMap(new Function<P1SignResponse, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(P1SignResponse p1SignResponse) throws Exception {
                        if (p1SignResponse.isSuccess()) {
                            // Observable.create bridges the SDK callback into the stream:
                            // onSuccess emits the single signature string and completes, and
                            // onError emits an ApiException. subscribeOn(mainThread) makes the SDK
                            // call start on the main thread.
                            return Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    //toSIGN

                                    String username = UserDunUtil.getUserName(caId);
                                    // The server supplies the data to sign as Base64 text, which
                                    // is decoded to raw bytes before being handed to the SDK.
                                    byte[] bytesToSign = Base64.decode(p1SignResponse.getBody().getToSign(), Base64.NO_WRAP);

                                    // Signs with the SM2 algorithm under the user name derived
                                    // from caId, using value as the PIN.
                                    DunService.getInstance().p1Sign_GBWithUserNameByte(username, SCCACertAlgType.SM2(), bytesToSign, value,
                                            new CallBack() {

                                                @Override
                                                public void onSuccess(String result) {
                                                    emitter.onNext(result);
                                                    emitter.onComplete();
                                                }

                                                @Override
                                                public void onError(String error) {
                                                    emitter.onError(new ApiException(-1, ErrorUtil.getErrorMsg(error)));
                                                }
                                            });
                                }
                            }).subscribeOn(AndroidSchedulers.mainThread());
                        } else {
                            // A failed query stops the chain here. result_code must parse as an
                            // integer; otherwise the NumberFormatException from parseInt is what
                            // reaches mErrorHander.
                            throw new ApiException(Integer.parseInt(p1SignResponse.getResult_code()), p1SignResponse.getResult_msg());
                        }
                    }
                }).flatMap(new Function<String, ObservableSource<SignDataResponse>>() {
                    @Override
                    public ObservableSource<SignDataResponse> apply(String signedData) throws Exception {
                        // Uploads the signature with the same baseId, this device's ID and the
                        // user name derived from caId, switching back to the IO scheduler after
                        // the main-thread signing step.
                        return mIModel.doP1Sign(baseId, DeviceUtil.getDeviceID(), signedData,UserDunUtil.getUserName(caId))
                                .subscribeOn(Schedulers.io());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // One loading indicator covers all three steps and is dismissed once in
                    // doFinally.
                    mIView.showLoading(false, "");
                }).doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.doP1SignResult(response);
                }, mErrorHander);
    }

    /**
     * 签名申请单放弃签名
     *
     * @param sid
     */
    public void doAbabdonSign(String sid) {
        // This and the remaining request methods follow the same pattern without a loading
        // indicator, differing only in the model call and the view callback.
        mRxDispos = mIModel.doAbabdonSign(sid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.doAbabdonSignResult(baseResponse);
                }, mErrorHander);
    }


    /**
     * 获取待签名pdf签名人信息
     *
     * @param filePath
     */
    public void getReveivers(String filePath) {
        mRxDispos = mIModel.getReveivers(filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.getReveiversResult(baseResponse);
                }, mErrorHander);
    }

    /**
     * 加签前查询
     *
     * @param sid
     */
    public void doQueryNoSign(String sid) {
        mRxDispos = mIModel.doQueryNoSign(sid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.doQueryNoSignResult(baseResponse);
                }, mErrorHander);
    }

    /**
     * 获取cert
     *
     * @param baseId
     */
    public void getCertCi(String baseId) {
        // Unlike getCertUn, this passes baseId straight to the model without deriving a user name
        // or device ID.
        mRxDispos = mIModel.getCertCi(baseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.getCertCiResult(baseResponse);
                }, mErrorHander);
    }

}

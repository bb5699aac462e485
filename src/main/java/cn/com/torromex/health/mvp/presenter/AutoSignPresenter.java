/*
 * Drives the auto-sign screen: it reads the current auto-sign state, turns auto-sign on either
 * directly or through a mobile-shield signature, turns it off, and loads the agreement text. Each
 * method builds an RxJava chain that calls the model on the io scheduler and delivers results on
 * the Android main thread. Each chain checks connectivity when it is subscribed and stores its
 * subscription in the inherited mRxDispos. Responses pass through isTokenVolid before the view
 * callback, and failures go to the shared mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IAutoSignContract;
import cn.com.torromex.health.mvp.model.AutoSignModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AutoSignPresenter extends BasePresenter<IAutoSignContract.IAutoSignView, IAutoSignContract.IAutoSignModel> {

    public AutoSignPresenter(IAutoSignContract.IAutoSignView view) {
        inject(view, new AutoSignModel());
    }

    /**
     * 获取自动签章信息
     */
    public void getAutoSignInfo() {
        // Throwing inside doOnSubscribe cancels the request and sends the exception to the error
        // consumer. A plain Exception lands in mErrorHander's last branch, so the user sees
        // "未知异常:" followed by the exception text.
        mRxDispos = mIModel.getAutoSignInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mConsumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    // A result code of "1105" sends the user to login, and getAutoSignInfoResult
                    // is not called.
                    if (isTokenVolid(mIView, response)) {
                        mIView.getAutoSignInfoResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 激活自动签章
     */
    public void doActiveAutoSign(String vcode, int days, String pin) {

        mRxDispos = mIModel.doActiveAutoSign(vcode, days, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) {
                        // days is passed back unchanged with the response. The direct and
                        // mobile-shield activation paths share this view callback.
                        mIView.doActiveAutoSignResult(baseResponse, days);
                    }
                }, mErrorHander);

    }

    /**
     * 移动盾激活自动签章
     */
    public void doDunActiveAutoSign(String vcode, int days, String pin) {
        // Three steps run in sequence: fetch the certificate list for this device ID, sign with
        // the first certificate through the mobile-shield SDK using the PIN and vcode, then send
        // the signed data to the server. A failure at any step skips the rest and ends in the
        // error consumer below.
        mRxDispos = mIModel.getCertUN("1", DeviceUtil.getDeviceID())
                .flatMap(cert -> {
                    if (!cert.isSuccess()) {
                        // The result code is parsed as an int for ApiException. A non-numeric code
                        // throws NumberFormatException instead, which mErrorHander shows as an
                        // unknown error.
                        throw new ApiException(Integer.parseInt(cert.getResult_code()), cert.getResult_msg());
                    } else if (cert.getBody() == null || cert.getBody().isEmpty()) {
                        // A successful reply with a null or empty body means there is no
                        // certificate. When several certificates are returned, only index 0 is
                        // used.
                        throw new ApiException(Integer.parseInt(cert.getResult_code()), "当前没有证书,请先申请证书");
                    }

                    //调用移动盾SDK签名
                    Observable<String> observableSource = Observable.create(emitter -> DunService.getInstance().signPkcs7WithUserName((String) cert.getBody().get(0), SCCACertAlgType.SM2(), pin, vcode, new CallBack() {
                        @Override
                        public void onSuccess(String data) {
                            emitter.onNext(data);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(String errorInfo) {
                            emitter.onError(new ApiException(1024, errorInfo));
                        }
                    }));
                    return observableSource.subscribeOn(AndroidSchedulers.mainThread());
                }).flatMap(data -> mIModel.doDunActiveAutoSign(data, days, pin).subscribeOn(Schedulers.io()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // Loading is shown only after the connectivity check passes. doFinally hides
                    // it on success, failure or disposal.
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        baseResponse -> {
                            if (isTokenVolid(mIView, baseResponse)) {
                                mIView.doActiveAutoSignResult(baseResponse, days);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // After the usual error message, the view also gets a made-up
                                // failed response (success false, code "-1", empty message)
                                // through the same doActiveAutoSignResult used for server replies.
                                // A failure therefore reaches the view by both routes.
                                mErrorHander.accept(throwable);
                                BaseResponse response = new BaseResponse();
                                response.setSuccess(false);
                                response.setResult_code("-1");
                                response.setResult_msg("");
                                mIView.doActiveAutoSignResult(response, days);
                            }
                        }
                );


    }

    /**
     * 注销自动签章
     */
    public void doCloseAutoSign(String pin) {
        // Closing sends only the PIN; no mobile-shield signature is made, unlike
        // doDunActiveAutoSign.
        mRxDispos = mIModel.doCloseAutoSign(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) {
                        mIView.doCloseAutoSignResult(baseResponse);
                    }
                }, mErrorHander);
    }

    /**
     * 获取并拼接协议内容
     */
    public void getProtocol() {
        // zip waits for both agreement requests and joins DANGER content first, then AUTOSIGN. If
        // either request fails or either body is null, the error handler below runs. It gives the
        // view an empty string instead of a message, and no isTokenVolid check is made.
        mRxDispos = Observable.zip(mIModel.getProtocol(ProtocolType.DANGER.getText()),
                mIModel.getProtocol(ProtocolType.AUTOSIGN.getText()),
                new BiFunction<ProtocolResponse, ProtocolResponse, String>() {
                    @Override
                    public String apply(ProtocolResponse response1, ProtocolResponse response2) throws Exception {
                        return response1.getBody().getProtocolContent() +
                                response2.getBody().getProtocolContent();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mConsumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(content -> mIView.getProtocolResult(content),
                        e -> mIView.getProtocolResult(""));
    }

}

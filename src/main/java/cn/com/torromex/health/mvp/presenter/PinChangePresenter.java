/*
 * Changes the certificate PIN in two stages. The server-side change runs first; then, for mobile
 * certificates only, the PIN is changed on every key that getCertUN returns, through the
 * DunService SDK. A server failure goes to mErrorHander. A failure in the second stage is logged
 * and replaced by the server response marked with code 10241, and the subscriber reacts by calling
 * doChangePin again with the PINs swapped, which sets the server PIN back to the old one.
 * changePwd works through the key list one key at a time using the index field, and changeCertPin
 * resets that field before each pass.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.health.mvp.contract.IPinChangeContract;
import cn.com.torromex.health.mvp.model.PinChangeModel;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * PIN修改 P
 */
public class PinChangePresenter extends BasePresenter<IPinChangeContract.IPinChangeView, IPinChangeContract.IPinChangeModel> {

    public PinChangePresenter(IPinChangeContract.IPinChangeView iView) {
        inject(iView, new PinChangeModel());
    }

    public void changeCertPin(String newPin, String oldPin) {
        // This is stage one, the server change. Its response decides, inside flatMap, which of the
        // following paths runs.
        mRxDispos = mIModel.doChangePin(newPin, oldPin)
                .flatMap(new Function<BaseResponse, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(BaseResponse response) throws Exception {
                        if (response.isSuccess()) {
                            // Without a mobile certificate there are no SDK keys to update, so the
                            // server response is passed on unchanged.
                            if (!UiConfigUtil.isMobileCert()) {
                                return Observable.create(new ObservableOnSubscribe<BaseResponse>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                });
                            }
                            // Asks for the key identifiers tied to this device's id. A successful
                            // reply with a non-empty body starts the SDK pass over the keys.
                            return mIModel.getCertUN("1", DeviceUtil.getDeviceID()).flatMap(new Function<CertUNResponse, ObservableSource<BaseResponse>>() {
                                @Override
                                public ObservableSource<BaseResponse> apply(CertUNResponse certUNResponse) throws Exception {
                                    if (certUNResponse.isSuccess()) {
                                        if (certUNResponse.getBody() != null && !certUNResponse.getBody().isEmpty()) {
                                            // This Observable is subscribed on the main thread, so
                                            // changePwd makes its first changePin call from there.
                                            return Observable.create(new ObservableOnSubscribe<BaseResponse>() {
                                                @Override
                                                public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                                                    // index is shared presenter state, so it is reset
                                                    // before each pass; every PIN change starts again
                                                    // from the first key.
                                                    index = 0;
                                                    // oldPin goes in first and newPin second, and
                                                    // changePwd passes them to changePin in that same
                                                    // order.
                                                    changePwd(oldPin, newPin, certUNResponse.getBody(), emitter);
                                                }
                                            }).subscribeOn(AndroidSchedulers.mainThread());
                                        }
                                        // A successful lookup with a null or empty key list leaves
                                        // nothing to change on the device, so the server response
                                        // passes through as a success.
                                        return Observable.create(new ObservableOnSubscribe<BaseResponse>() {
                                            @Override
                                            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                                                emitter.onNext(response);
                                                emitter.onComplete();
                                            }
                                        }).subscribeOn(Schedulers.io());
                                    } else {
                                        // A failed lookup becomes an ApiException, and
                                        // onErrorResumeNext below turns it into the 10241 rollback
                                        // marker. The same happens when the code is not numeric
                                        // and parseInt throws.
                                        throw new ApiException(Integer.parseInt(certUNResponse.getResult_code()), certUNResponse.getResult_msg());
                                    }

                                }
                            }).subscribeOn(Schedulers.io())
                                    .doOnError(new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // Logs each second-stage failure before
                                            // onErrorResumeNext replaces it.
                                            LogUtils.info("修改证书密码出现异常:" + throwable);
                                        }
                                    })
                                    .onErrorResumeNext(new Observable<BaseResponse>() {
                                        @Override
                                        protected void subscribeActual(Observer<? super BaseResponse> observer) {
                                            // Reuses the server's success response but overwrites
                                            // its result code with 10241, the marker the
                                            // subscriber checks before rolling back the server
                                            // PIN.
                                            response.setResult_code("10241");
                                            observer.onNext(response);
                                            observer.onComplete();
                                        }
                                    });
                        } else {
                            // A failed server change throws here. Because this is outside the
                            // inner onErrorResumeNext, the error goes to mErrorHander and no
                            // rollback is attempted.
                            throw new ApiException(Integer.parseInt(response.getResult_code()), response.getResult_msg());
                        }
                    }
                })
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
                    // 10241 is checked before isTokenVolid, so a rollback is attempted whatever
                    // the token check would say.
                    if ("10241".equals(response.getResult_code())) {
                        // doChangePin takes the new PIN first, so calling it with (oldPin, newPin)
                        // changes the server PIN from newPin back to oldPin. This subscription is
                        // not stored in mRxDispos, its success is ignored, and its errors go to
                        // mErrorHander.
                        LogUtils.info("回退密码");
                        //密码修改失败后，再修改回去
                        mIModel.doChangePin(oldPin, newPin)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response1 -> {

                                }, mErrorHander);

                    } else if (isTokenVolid(mIView, response)) {
                        // Reached for a server success when the certificate is not a mobile one,
                        // for an empty key list, or after the SDK pass finishes over all keys. In
                        // the last case the response is the one changePwd built.
                        mIView.doChangePinResult(response, newPin);
                    }
                }, mErrorHander);
    }

    /**
     * Position of the next key for changePwd in the current list. It only has meaning during one
     * pass and is reset by changeCertPin.
     */
    private int index = 0;

    /**
     * Changes the PIN of list.get(index) with SM2, then calls itself again from onSuccess until
     * every key is done. For example, with two keys index goes 0, 1, 2, and at 2 the success
     * response is emitted. The first onError stops the pass and reports through the emitter, and
     * keys changed before it keep the new PIN.
     */
    private void changePwd(String oldPin, String pin, List<String> list, ObservableEmitter<BaseResponse> emitter) {
        DunService.getInstance().changePin(list.get(index), SCCACertAlgType.SM2(), oldPin, pin, new CallBack() {

            @Override
            public void onError(String s) {
                // The SDK message saying the user key does not exist becomes a prompt to check
                // that the certificate exists. Any other message is appended to a generic failure
                // text.
                if ("用户密钥不存在".equals(s)) {
                    emitter.onError(new ApiException(-1, "请检查证书是否存在"));
                } else {
                    emitter.onError(new ApiException(-1, "修改密码失败" + s));
                }
            }

            @Override
            public void onSuccess(String s) {
                index++;
                // The emitted response is a new object built here, not the server's, and it
                // carries only the success flag and a message.
                if (index >= list.size()) {
                    BaseResponse baseResponse = new BaseResponse();
                    baseResponse.setSuccess(true);
                    baseResponse.setResult_msg("操作成功");
                    emitter.onNext(baseResponse);
                    emitter.onComplete();
                } else {
                    changePwd(oldPin, pin, list, emitter);
                }
            }
        });
    }
}

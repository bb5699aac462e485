/*
 * Drives the document signing screen: paging the sign list, loading document types, server-side
 * and on-device batch signing, downloading voice files, and fetching a certificate code and a sign
 * count. Most methods wrap one model call in an RxJava chain that runs on the io scheduler, checks
 * the network at subscription, reports on the main thread and keeps the subscription in the
 * inherited mRxDispos. doBatchDunSign is the long path: it checks the PIN with the DunService SDK,
 * fetches the data to sign, signs each item in turn through signItem, then submits the signatures.
 * signItem and createPath are helpers for doBatchDunSign and downloadVoice.
 */
package cn.com.torromex.health.mvp.presenter;

import android.util.Base64;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.BatchSignResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ISignContract;
import cn.com.torromex.health.mvp.model.SignModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.FileUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SignPresenter extends BasePresenter<ISignContract.ISignView, ISignContract.ISignModel> {

    public SignPresenter(ISignContract.ISignView view) {
        inject(view, new SignModel());
    }

    public void getSignData(String orgId, int timeSource, String sourceName, int current, int pageSize, int sortType) {
        mRxDispos = mIModel.getSignData(orgId, timeSource, sourceName, current, pageSize, sortType)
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
                .subscribe(signDatasResponse -> {
                    if (!isTokenVolid(mIView, signDatasResponse)) return;
                    mIView.getSignDataResult(signDatasResponse);
                }, mErrorHander);
    }

    public void getDocType() {
        // Unlike the other methods, this subscription is not stored in mRxDispos.
        mIModel.getDocType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .subscribe(docTypeResponse -> {
                            if (!isTokenVolid(mIView, docTypeResponse)) return;
                            mIView.getDocTypeResult(docTypeResponse);
                        }
                        , mErrorHander);
    }

    public void doBatchSign(List<String> ids, String userId, String password) {
        mRxDispos = mIModel.doBatchSign(ids, userId, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // This runs on the calling thread at subscription, before the request, so the
                    // loading indicator appears only once the network check has passed.
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(batchSignResponse -> {
                    if (!isTokenVolid(mIView, batchSignResponse)) return;
                    mIView.doBatchSignResult(batchSignResponse);
                }, mErrorHander);
    }

    /**
     * 批量签名：校验PIN后逐条本地签名，再提交服务器
     */
    public void doBatchDunSign(BatchSignResponse singResponse, String pin) {
        // The PIN is checked against the dun user name of the first body item, so an empty body
        // fails the chain here with an index error; the SDK result string is passed on unchanged.
        mRxDispos = Observable.<String>create(clearPinEmitter -> {
                    DunService.getInstance().pinCheckWithUsername(singResponse.getBody().get(0).getDunUserName(), SCCACertAlgType.SM2(), pin, new CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            clearPinEmitter.onNext(result);
                            clearPinEmitter.onComplete();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            clearPinEmitter.onError(new ApiException(-1, "PIN验证失败: " + errorMsg));
                        }
                    });
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(res -> {
                    // Only the exact string "true" counts as a valid PIN; any other result fails
                    // with "密码错误" and no sign data is requested.
                    if ("true".equals(res)) return mIModel.getBatchSign(singResponse).subscribeOn(Schedulers.io());
                    return Observable.error(new ApiException(-1, "密码错误"));
                })
                .flatMap(batchSignResponse -> {
                    // A failed response becomes an ApiException carrying its parsed result code; a
                    // non-numeric code makes parseInt throw, which also fails the chain.
                    if (!batchSignResponse.isSuccess())
                        return Observable.error(new ApiException(Integer.parseInt(batchSignResponse.getResult_code()), batchSignResponse.getResult_msg()));
                    batchSignResponse.setDeviceId(DeviceUtil.getDeviceID());
                    batchSignResponse.setOrgId(SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId());
                    List<BatchSignResponse.Original> body = batchSignResponse.getBody();
                    final int total = body.size();
                    return Observable.fromIterable(body)
                            .concatMap(original -> {
                                // The position comes from indexOf, the first element equal to
                                // original; with 3 items the second shows "签署2/3条".
                                int i = body.indexOf(original);
                                mIView.showLoading(false, "签署" + (i + 1) + "/" + total + "条");
                                return signItem(original, pin);
                            })
                            .toList()
                            .map(list -> {
                                batchSignResponse.setBody(list);
                                return batchSignResponse;
                            })
                            .toObservable()
                            .subscribeOn(AndroidSchedulers.mainThread());
                })
                .flatMap(response -> {
                    mIView.showLoading(false, "提交服务器");
                    // Submits only the signed body and the device id, on the io scheduler.
                    return mIModel.batchSign(response.getBody(), DeviceUtil.getDeviceID()).subscribeOn(Schedulers.io());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "开始批量签署");
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(batchSignResponse -> {
                    // Reuses the view callback of doBatchSign, but without the isTokenVolid check.
                    mIView.doBatchSignResult(batchSignResponse);
                }, mErrorHander);
    }

    /**
     * Wraps one SDK signing callback in an Observable that emits the same Original with its
     * signature set, or fails with a message chosen from the SDK error.
     */
    private Observable<BatchSignResponse.Original> signItem(BatchSignResponse.Original original, String pin) {
        // A dataType other than 1 or 2 fails at once with "未知的签名类型", and no SDK call is made.
        return Observable.<BatchSignResponse.Original>create(emitter -> {
                    CallBack iCallBack = new CallBack() {
                        @Override
                        public void onSuccess(String signature) {
                            original.setSignature(signature);
                            emitter.onNext(original);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // The SDK message "用户密钥不存在" is mapped to "证书不存在"; every other error is
                            // reported as a P7 or P1 failure by dataType.
                            if ("用户密钥不存在".equals(errorMsg))
                                emitter.onError(new ApiException(-1, "证书不存在"));
                            else emitter.onError(new ApiException(-1, original.getDataType() == 1 ? "P7签名失败" : "P1签名失败"));
                        }
                    };
                    // dataType 1: P7 signature, 2: raw P1 signature over Base64-decoded data
                    if (original.getDataType() == 1)
                        DunService.getInstance().getModel().p7Sign(original.getDunUserName(), pin,
                                SCCACertAlgType.SM2(), original.getToSign(), iCallBack);
                    else if (original.getDataType() == 2)
                        DunService.getInstance().getModel().p1SignByteRaw(original.getDunUserName(), pin, SCCACertAlgType.SM2(), Base64.decode(original.getToSign(), Base64.NO_WRAP), iCallBack);
                    else
                        emitter.onError(new ApiException(-1, "未知的签名类型"));
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Joins Config.QRDOMAIN with the download endpoint and adds a slash only when it is missing: a
     * domain "a.b" and path "x" give "a.b/api/sign/downloadFile/x", and "a.b/" gives the same.
     */
    public String createPath(String path) {
        String domain = Config.QRDOMAIN;
        if (!domain.endsWith("/")) domain = domain + "/";
        // The domain becomes part of the format pattern, so it must contain no % character.
        return String.format(domain + "api/sign/downloadFile/%s", path);
    }

    public void downloadVoice(SignData data) {
        // Only the first audio file id is downloaded; an empty list throws here, before any chain
        // is built.
        String path = createPath(data.getAudioFileUid().get(0));
        mRxDispos = mIModel.downloadVoice(path)
                .map(bytes -> {
                    // The server may answer with a JSON error instead of audio: bytes that parse
                    // as a BaseResponse whose result code is not "0" and which is not marked
                    // success become an ApiException.
                    try {
                        BaseResponse baseResponse = JSON.parseObject(new String(bytes), BaseResponse.class);
                        if (!"0".equals(baseResponse.getResult_code()) && !baseResponse.isSuccess()) {
                            throw new ApiException(Integer.parseInt(baseResponse.getResult_code()), baseResponse.getResult_msg());
                        }
                    } catch (ApiException e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bytes;
                })
                .map(bytes -> {
                    // The bytes are written to a fresh cache path on the io thread, and only that
                    // path reaches the view, together with the original data.
                    String id = CacheUtil.getAudioRandomPath();
                    FileUtil.save2File(id, bytes);
                    return id;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(s -> mIView.downloadVoiceResult(data, s), mErrorHander);
    }

    /**
     * 获取证书UN码
     */
    public void getCertUn(String serialNumber, BatchSignResponse response) {
        // The BatchSignResponse is not used for the request; it is only handed back to the view
        // along with the certificate response.
        mRxDispos = mIModel.getCertUn(serialNumber, DeviceUtil.getDeviceID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected())
                        throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(certResponse -> {
                    if (!isTokenVolid(mIView, certResponse)) return;
                    mIView.getCertUnResult(certResponse, response);
                }, mErrorHander);
    }

    public void getSignCount() {
        // There is no isTokenVolid check and no doFinally: every response reaches the view, and
        // mRxDispos is not cleared when this chain ends.
        mRxDispos = mIModel.getSignCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .subscribe(signCountResponse -> {
                    mIView.getSignCountResult(signCountResponse);
                }, mErrorHander);
    }
}

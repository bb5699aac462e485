/*
 * Drives the signature screen. It pages signature records with filters, loads document types,
 * signs a batch of documents with a PIN, downloads a record's audio to a local file, and loads
 * sign data. Every request is an RxJava chain whose model work runs on an IO thread and whose view
 * callbacks run on the main thread, with the latest disposable kept in mRxDispos. createPath
 * builds the URL that downloadVoice fetches. getSignData uses its own error handler, which treats
 * code 5001 separately before falling back to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import android.content.Intent;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.mvp.contract.ISignatureContract;
import cn.com.torromex.health.mvp.model.SignatureModel;
import cn.com.torromex.health.mvp.ui.activity.LoginActivity;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.FileUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import static cn.com.torromex.util.DeviceUtil.isNetworkConnected;

public class SignaturePresenter extends BasePresenter<ISignatureContract.ISignatureView, ISignatureContract.ISignatureModel> {

    public SignaturePresenter(ISignatureContract.ISignatureView iView) {
        inject(iView, new SignatureModel());
    }

    public void getSignatureData(String solution, int signState, String time, int signType, int page, int size) {
        // All six filter and paging arguments go to the model as given. Each call delivers only
        // the one response the model returns; no pages are merged here.
        mRxDispos = mIModel.getSignatureData(solution, signState, time, signType, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(signDatasResponse -> {
                    if (isTokenVolid(mIView, signDatasResponse)){
                        mIView.getSignatureDataResult(signDatasResponse);
                    }
                }, mErrorHander);
    }

    public void getDocType() {
        mRxDispos = mIModel.getDocType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(docTypeResponse -> {
                    if (isTokenVolid(mIView, docTypeResponse)){
                        mIView.getDocTypeResult(docTypeResponse);
                    }
                }, mErrorHander);
    }

    public void doBatchSign(List<String> docIds, String signCatalog, String pin) {
        // docIds, signCatalog and pin are sent in one model call, so the whole batch arrives as a
        // single response.
        mRxDispos = mIModel.doBatchSign(docIds, signCatalog, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "签署中...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)){
                        mIView.doBatchSignResult(baseResponse);
                    }
                }, mErrorHander);
    }

    public String createPath(String uid){
        String host = Config.QRDOMAIN;
        // Example: with QRDOMAIN "h" and uid "u1", host becomes "h/" and the result is
        // "h/api/sign/downloadFile/u1". A domain already ending in a slash is left as it is, so no
        // double slash appears.
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        return String.format(host+"api/sign/downloadFile/%s", uid);
    }

    public void downloadVoice(SignData signData) {
        // Only the first audio file UID is used. createPath runs here on the calling thread, so an
        // empty UID list throws before any stream exists.
        mRxDispos = mIModel.downloadVoice(createPath(signData.getAudioFileUid().get(0)))
                .map(bytes -> {
                    // the body may be a JSON error response instead of audio data
                    try {
                        // This runs on the IO thread. Example: a body parsing to result_code "7"
                        // with isSuccess false raises ApiException(7, msg). Non-JSON audio, a
                        // missing code or a non-numeric code throws some other exception, which is
                        // printed and ignored.
                        BaseResponse baseResponse = JSON.parseObject(new String(bytes), BaseResponse.class);
                        // Both conditions must hold. A code of "0", or isSuccess true, lets the
                        // bytes through even if the other condition disagrees.
                        if (!baseResponse.getResult_code().equals("0") && !baseResponse.isSuccess()) {
                            throw new ApiException(Integer.parseInt(baseResponse.getResult_code()), baseResponse.getResult_msg());
                        }
                    } catch (ApiException e) {
                        // It is rethrown so the generic catch below cannot swallow it, and it ends
                        // the chain in mErrorHander.
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Bytes that are not an error response are passed on unchanged.
                    return bytes;
                })
                .map(bytes -> {
                    // This still runs on the IO thread, so the file write stays off the main
                    // thread. The view's activity is needed to pick the random audio path.
                    String path = CacheUtil.getAudioRandomPath(mIView.getActivity());
                    FileUtil.save2File(path, bytes);
                    return path;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "下载录音...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(path -> {
                    // The original SignData travels with the saved path, so the view knows which
                    // record the audio belongs to.
                    mIView.downloadVoiceResult(signData, path);
                }, mErrorHander);
    }

    public void getSignData() {
        mRxDispos = mIModel.getSignData()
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
                 .subscribe(signDataResponse -> {
                     if (isTokenVolid(mIView, signDataResponse)){
                         mIView.getSignDataResult(signDataResponse);
                     }
                }, throwable -> {
                     // session expired: clear the stored login and return to the login screen
                     if (throwable instanceof ApiException){
                         // Only an ApiException whose code equals the string "5001" takes this
                         // branch. The AUTHORIZATION, USER and USERORG entries are removed and
                         // IS_FIRST is set to false before LoginActivity opens.
                         if ("5001".equals((((ApiException) throwable).getCode()))){
                             SPUtil.remove("AUTHORIZATION");
                             SPUtil.remove("USER");
                             SPUtil.remove("USERORG");
                             SPUtil.put("IS_FIRST", false);
                             mIView.getActivity().startActivity(new Intent(mIView.getActivity(), LoginActivity.class));
                             // The current activity is finished, and the return keeps mErrorHander
                             // from also handling this error.
                             mIView.getActivity().finish();
                             return;
                         }
                     }
                    // Every other error, including ApiException with any other code, falls through
                    // to the shared handler.
                    mErrorHander.accept(throwable);
                });
    }
}

/*
 * Runs three server requests for a scan-and-sign PDF screen through the model and hands each
 * result to the view on the main thread. Each method builds an RxJava chain that does its work on
 * the io scheduler and checks the network at subscription. Each chain keeps its running
 * subscription in the inherited mRxDispos field and clears it in doFinally. Only doQrSignCheck
 * shows and dismisses a loading indicator. isTokenVolid gates the two JSON results, while getPdf
 * delivers a saved file path instead.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IScanPdfContract;
import cn.com.torromex.health.mvp.model.ScanPdfModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.FileUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class ScanPdfPresenter extends BasePresenter<IScanPdfContract.IScanPdfView, IScanPdfContract.IScanPdfModel> {
    public ScanPdfPresenter(IScanPdfContract.IScanPdfView view) {
        inject(view,new ScanPdfModel());
    }

    public void doQrSignCheck(String sceneUid,String dunSignData,String dunName){
        mRxDispos = mIModel.doQrSignCheck(sceneUid,dunSignData,dunName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Throwing inside doOnSubscribe ends the chain with this error, which reaches
                    // mErrorHander, and doFinally still runs.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(signDatasResponse -> {
                    if (!isTokenVolid(mIView, signDatasResponse)) return;
                    mIView.doQrSignCheckResult(signDatasResponse);
                }, mErrorHander);
    }

    public void getPdf(String id) {
        mRxDispos = mIModel.getPdf(id)
                .map(responseBody -> {
                    // A JSON content type means the server sent an error body instead of the PDF;
                    // a missing content type throws from requireNonNull and also fails the chain.
                    if (Objects.requireNonNull(responseBody.contentType()).toString().contains("application/json")) {
                        throw new ApiException(-1, "下载PDF异常");
                    }
                    // This runs on the io thread, so the bytes are read and written off the main
                    // thread, and only the file path is delivered.
                    String imgRandomPath = CacheUtil.getPdfRandomPath();
                    byte[] bytes = responseBody.bytes();
                    FileUtil.save2File(imgRandomPath, bytes);
                    return imgRandomPath;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(path -> mIView.getPdfResult(path), mErrorHander);
    }

    public void doQueryNoSign(String sceneUid) {
        mRxDispos = mIModel.doQueryNoSign(sceneUid)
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
                    if (!isTokenVolid(mIView, response)) return;
                    mIView.doQueryNoSignResult(response);
                }, mErrorHander);
    }
}

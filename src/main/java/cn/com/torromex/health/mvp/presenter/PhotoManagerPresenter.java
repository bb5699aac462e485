/*
 * Handles electronic-file management. Downloads, uploads and updates of files and photos each run
 * through the model on the io scheduler, and each result is delivered on the main thread straight
 * to the view callback that matches it, with no isTokenVolid check. Every request checks
 * connectivity when it is subscribed. The upload and the two update requests also show a loading
 * indicator, which doFinally hides. The latest subscription stays in mRxDispos until it ends.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IPhotoManagerContract;
import cn.com.torromex.health.mvp.model.PhotoManagerModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 电子文件管理 P
 */
public class PhotoManagerPresenter extends BasePresenter<IPhotoManagerContract.IPhotoManagerView, IPhotoManagerContract.IPhotoManagerModel> {

    public PhotoManagerPresenter(IPhotoManagerContract.IPhotoManagerView iView) {
        inject(iView, new PhotoManagerModel());
    }

    /**
     * Downloads by oid without a loading indicator, and the view receives whatever response the
     * model emits.
     */
    public void doDownLoadFile(String oid) {
        mRxDispos = mIModel.doDownLoadFile(oid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> mIView.doDownLoadFileResult(response), mErrorHander);
    }

    public void doUploadFile(String path) {
        mRxDispos = mIModel.doUploadFile(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // The indicator is shown only once the connectivity check has passed.
                    // doFinally hides it whether the upload succeeds, fails or is disposed.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> mIView.doUploadFileResult(response), mErrorHander);
    }

    /**
     * The json payload goes to the model unchanged, and loading is handled the same way as in
     * doUploadFile.
     */
    public void doUpdate(String json) {
        mRxDispos = mIModel.doUpdate(json)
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
                .subscribe(response -> mIView.doUpdateResult(response), mErrorHander);
    }

    /**
     * Sends both the json payload and a local file path to the model in one request, and loading
     * is handled the same way as in doUploadFile.
     */
    public void doUpdatePhoto(String json, String filePath) {
        mRxDispos = mIModel.doUpdatePhoto(json, filePath)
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
                .subscribe(response -> mIView.doUpdatePhotoResult(response), mErrorHander);
    }
}

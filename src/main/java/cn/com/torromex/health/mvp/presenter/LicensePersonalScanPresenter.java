/*
 * Sends a scanned code to the model to verify it or fetch its form, and downloads a photo by file
 * id, handing each answer to the view on the main thread. All three methods hide the loading
 * indicator in doFinally without showing it. All three send errors to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILicensePersonalScanContract.ILicensePersonalScanModel;
import cn.com.torromex.health.mvp.contract.ILicensePersonalScanContract.ILicensePersonalScanView;
import cn.com.torromex.health.mvp.model.LicensePersonalScanModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LicensePersonalScanPresenter extends BasePresenter<ILicensePersonalScanView, ILicensePersonalScanModel> {

    public LicensePersonalScanPresenter(ILicensePersonalScanView IView) {
        inject(IView, new LicensePersonalScanModel());
    }

    public void doVerifyCiQr(String codeText) {
        // doVerifyCiQr calls the model's doVerifyCiImg with the scanned text.
        mRxDispos = mIModel.doVerifyCiImg(codeText)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(()->{
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            // There is no isTokenVolid check here, so every result reaches the
                            // view; doDownLoadPhoto behaves the same way.
                            mIView.doVerifyCiImgResult(result);
                        }, mErrorHander);
    }

    public void doFetchCiForm(String codeText) {
        mRxDispos = mIModel.doFetchCiForm(codeText)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(()->{
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            // Of the three methods, only this one filters its result through
                            // isTokenVolid; a failing result is dropped.
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.doFetchCiFormResult( result);
                        }, mErrorHander);
    }

    public void doDownLoadPhoto(String fileId, Boolean saveToGallery) {
        mRxDispos = mIModel.doDownLoadPhoto(fileId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(()->{
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            // saveToGallery is not sent with the request; it is handed back
                            // unchanged with the downloaded result.
                            mIView.doDownLoadPhotoResult(result, saveToGallery);
                        }, mErrorHander);
    }
}

/*
 * Fetches the form for a scanned org code and passes it to the view, using the shared
 * io/main-thread scheduling, network check and error handler.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILicenseOrgScanContract.ILicenseOrgScanModel;
import cn.com.torromex.health.mvp.contract.ILicenseOrgScanContract.ILicenseOrgScanView;
import cn.com.torromex.health.mvp.model.LicenseOrgScanModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LicenseOrgScanPresenter extends BasePresenter<ILicenseOrgScanView, ILicenseOrgScanModel> {
    public LicenseOrgScanPresenter(ILicenseOrgScanView IView) {
        inject(IView, new LicenseOrgScanModel());
    }

    public void doFetchCiOrgForm(String codeText) {
        mRxDispos = mIModel.doFetchCiOrgForm(codeText)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(()->{
                    // dissLoading runs however the request ends, but nothing in this method shows
                    // the indicator.
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            // A result failing isTokenVolid is dropped, and doFetchCiOrgFormResult
                            // is not called.
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.doFetchCiOrgFormResult(result);
                        }, mErrorHander);
    }
}

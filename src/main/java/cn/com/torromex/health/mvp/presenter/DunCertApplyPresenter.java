/*
 * Drives the certificate application screen with three independent requests: fetching the cloud
 * certificate, listing CA institutions and checking a PIN. Each one subscribes on io and observes
 * on the main thread. When the device reports no network, each fails early through mErrorHander.
 * Each clears mRxDispos in doFinally and hands results to the view only after isTokenVolid accepts
 * them. Every method overwrites the single mRxDispos field, so starting a second request while one
 * is in flight replaces the stored reference to the first.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IDunCertApplyContract;
import cn.com.torromex.health.mvp.model.DunCertApplyModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DunCertApplyPresenter extends BasePresenter<IDunCertApplyContract.IDunCertApplyView, IDunCertApplyContract.IDunCertApplyModel> {
    public DunCertApplyPresenter(IDunCertApplyContract.IDunCertApplyView view) {
        inject(view, new DunCertApplyModel());
    }

    /**
     * 获取云证书
     */
    public void getCloudCert(){
        // Neither this fetch nor getCA shows a loading indicator, so doFinally only has to clear
        // mRxDispos. The network check throwing in doOnSubscribe sends the error to mErrorHander
        // without touching the view.
        mRxDispos = mIModel.getCloudCert()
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
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCloudCertResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 获取CA机构列表
     */
    public void getCA() {
        mRxDispos = mIModel.getCAList()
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
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCAResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 校验PIN码
     * @param pin       PIN码
     */
    public void doCheckPin(String pin){
        // The PIN is sent to the server through the model. Unlike the two fetches above, this
        // request shows a loader and hides it in doFinally on success, error or disposal alike.
        mRxDispos = mIModel.doCheckPin(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        // The pin captured by the lambda is handed back together with the
                        // response, so the view gets both the verdict and the value that was
                        // checked.
                        mIView.doCheckPinResult(response, pin);
                    }
                }, mErrorHander);
    }
}

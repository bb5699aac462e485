/*
 * Connects a cloud-certificate state screen to its model. Each public method runs a model call on
 * the io scheduler and delivers the outcome on the Android main thread. The certificate
 * application request shows and hides a loading indicator, clears mRxDispos when it ends and hands
 * the response to the view. The agreement update ignores its result and only reports errors
 * through mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ICloudCertStateContract;
import cn.com.torromex.health.mvp.model.CloudCertStateModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CloudCertStatePresenter extends BasePresenter<ICloudCertStateContract.ICloudCertStateView, ICloudCertStateContract.ICloudCertStateModel> {

    public CloudCertStatePresenter(ICloudCertStateContract.ICloudCertStateView view) {
        inject(view, new CloudCertStateModel());
    }

    /**
     * The view receives the response only when isTokenVolid accepts it. If the device reports no
     * network, the exception thrown in doOnSubscribe goes to mErrorHander before showLoading runs,
     * and doFinally still hides the loader.
     */
    public void doApplyCert(String app, String phnu, String aP10) {
        mRxDispos = mIModel.doApplyCert(app, phnu, aP10)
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
                        mIView.doApplyCertResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * The response body is discarded and only failures reach mErrorHander. No network check is
     * made here, so an offline call fails inside the model request itself.
     */
    public void doUpdateAgree(String appId, String userId, String agreeFlag){
        mRxDispos = mIModel.doUpdateAgree(appId, userId, agreeFlag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((b) -> {}, mErrorHander);
    }
}

/*
 * Fetches the list of certificate authorities for a cloud certificate application and passes it to
 * the view through getCAResult.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ICloudCertApplyContract;
import cn.com.torromex.health.mvp.model.CloudCertApplyModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CloudCertApplyPresenter extends BasePresenter<ICloudCertApplyContract.ICloudCertApplyView, ICloudCertApplyContract.ICloudCertApplyModel> {
    public CloudCertApplyPresenter(ICloudCertApplyContract.ICloudCertApplyView view) {
        inject(view, new CloudCertApplyModel());
    }

    /**
     * 获取CA列表
     */
    public void getCA() {
        // The list reaches the view only when isTokenVolid passes. A "1105" reply redirects to
        // login instead. Transport and parsing failures are shown by mErrorHander with a category
        // prefix.
        mRxDispos = mIModel.getCAList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(caResponse -> {
                    if (isTokenVolid(mIView, caResponse)) {
                        mIView.getCAResult(caResponse);
                    }
                }, mErrorHander);
    }
}

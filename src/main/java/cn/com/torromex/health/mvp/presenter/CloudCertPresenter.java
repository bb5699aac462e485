/*
 * Manages the user's cloud certificates: it lists them, revokes one after a PIN check, renews one,
 * and updates its agreement record. Each method runs a model request on the io scheduler, delivers
 * on the main thread and stores the subscription in mRxDispos. Revoke and renew also show a
 * loading indicator from subscription until the chain ends.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ICloudCertContract;
import cn.com.torromex.health.mvp.model.CloudCertModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CloudCertPresenter extends BasePresenter<ICloudCertContract.ICloudCertView, ICloudCertContract.ICloudCertModel> {
    public CloudCertPresenter(ICloudCertContract.ICloudCertView view) {
        inject(view, new CloudCertModel());
    }

    /**
     * 获取云证书列表
     */
    public void getCert() {
        mRxDispos = mIModel.getCert().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(certResponse -> {
                    if (isTokenVolid(mIView, certResponse)) {
                        mIView.getCertResult(certResponse);
                    }
                }, mErrorHander);
    }

    /**
     * 注销云证书
     */
    public void doRevokeCert(String certId, String pin) {
        // Revocation is two requests in sequence. The PIN is checked first, and doRevokeCert is
        // called only if that reply succeeds. Otherwise the server's message is raised as
        // ApiException 1024 and shown directly by mErrorHander.
        mRxDispos = mIModel.doCheckPin(pin).flatMap(response -> {
            if (!response.isSuccess()) {
                throw new ApiException(1024, response.getResult_msg());
            }
            return mIModel.doRevokeCert(certId, pin);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // Loading is shown only after the connectivity check passes, so an offline
                    // attempt never shows it. doFinally hides it on success, failure or disposal.
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    // The PIN-check reply never reaches the view; only the revoke response does.
                    if (isTokenVolid(mIView, baseResponse)) {
                        mIView.doRevokeCertResult(baseResponse);
                    }
                }, mErrorHander);
    }

    /**
     * 更新云证书
     */
    public void doUpdateCert(String certId, String validity) {
        // The certificate is renewed for validity years, with no PIN check before it.
        mRxDispos = mIModel.doUpdateCert(certId, validity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) {
                        mIView.doUpdateCertResult(baseResponse);
                    }
                }, mErrorHander);
    }

    /**
     * 更新协议
     */
    public void doUpdateAgree(String serialNo, String id, String certNo) {
        // Runs without the connectivity check and loading indicator used by the other methods. The
        // serial number, id and certificate number are sent as given, and failures reach the user
        // through mErrorHander.
        mRxDispos = mIModel.doUpdateAgree(serialNo, id, certNo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                }, mErrorHander);
    }

}

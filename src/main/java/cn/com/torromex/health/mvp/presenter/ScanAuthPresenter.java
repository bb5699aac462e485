/*
 * Drives the scan-to-authorize screen: each public method asks ScanAuthModel for one server call,
 * runs it on an I/O thread, and hands the response to the view on the Android main thread. Every
 * chain checks connectivity when it is subscribed, so with no network the error goes to the
 * inherited mErrorHander instead of a response. The running subscription is kept in the shared
 * mRxDispos field and set to null in doFinally, so starting a second request replaces the
 * reference to the first.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.mvp.contract.IScanAuthContract;
import cn.com.torromex.health.mvp.model.ScanAuthModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ScanAuthPresenter extends BasePresenter<IScanAuthContract.IScanAuthView, IScanAuthContract.IScanAuthModel> {

    public ScanAuthPresenter(IScanAuthContract.IScanAuthView iView) {
        inject(iView, new ScanAuthModel());
    }

    /**
     * Fetches the protocol text for the AUTOSIGN type and passes the raw response to the view
     * without the isTokenVolid check that getCert applies.
     */
    public void getProtocol() {
        mRxDispos = mIModel.getProtocol(ProtocolType.AUTOSIGN.getText())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Throwing here disposes the subscription and routes the network-error
                    // exception to mErrorHander, so the view gets no result callback.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> mIView.getProtocolResult(response), mErrorHander);
    }

    public void getCert() {
        mRxDispos = mIModel.getCert(DeviceUtil.getDeviceID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    // Only this method in the class filters the response through isTokenVolid;
                    // when it returns false the view receives nothing from this call.
                    if(isTokenVolid(mIView, response)) {
                        mIView.getCertResult(response);
                    }
                }, mErrorHander);
    }

    public void getDetail(String authId) {
        mRxDispos = mIModel.getDetail(authId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> mIView.getDetailResult(response), mErrorHander);
    }

    public void doAuthAccept(String codeString, String certSerialNumber, String signValue, String jobNo) {
        mRxDispos = mIModel.doAuthAccept(codeString, certSerialNumber, signValue, jobNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    // Dismisses a loading indicator that this method never shows, so any indicator
                    // the caller opened closes after success, error or disposal alike.
                    mIView.dissLoading();
                })
                .subscribe(response -> mIView.doAuthAcceptResult(response), mErrorHander);
    }
}

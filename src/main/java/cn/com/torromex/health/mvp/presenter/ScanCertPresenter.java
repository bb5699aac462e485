/*
 * Backs the certificate-scan screen with six independent server calls through ScanCertModel. Each
 * one runs on an I/O thread, is observed on the Android main thread, fails into mErrorHander when
 * the device is offline, and passes its response to the view only if isTokenVolid accepts it. All
 * six share the single mRxDispos field, which holds the latest subscription and is set to null in
 * doFinally, so only the most recent request can be disposed through it.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IScanCertContract;
import cn.com.torromex.health.mvp.model.ScanCertModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ScanCertPresenter extends BasePresenter<IScanCertContract.IScanCertView, IScanCertContract.IScanCertModel> {

    public ScanCertPresenter(IScanCertContract.IScanCertView iView) {
        inject(iView, new ScanCertModel());
    }

    public void getAutoSignInfo() {
        mRxDispos = mIModel.getAutoSignInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.getAutoSignInfoResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * The user name is forwarded unchanged to the model; the certificate response reaches
     * getCertResult only when isTokenVolid returns true, otherwise the view hears nothing from
     * this call.
     */
    public void getCert(String userName) {
        mRxDispos = mIModel.getCert(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.getCertResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * One of two methods here that open a loading indicator, passing false and an empty text;
     * doFinally removes it whether the check succeeds, fails or is disposed.
     */
    public void doQrCodeCheck(String code, String certSerialNumber) {
        mRxDispos = mIModel.doQrCodeCheck(code, certSerialNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // If the device is offline the exception is thrown before showLoading, so no
                    // indicator opens, yet doFinally still calls dissLoading.
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.doQrCodeCheckResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Takes the same four values as ScanAuthPresenter.doAuthAccept and handles the indicator the
     * same way as doQrCodeCheck.
     */
    public void doQrSignCheck(String codeString, String certSerialNumber, String signValue, String jobNo) {
        mRxDispos = mIModel.doQrSignCheck(codeString, certSerialNumber, signValue, jobNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.doQrSignCheckResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Runs with no indicator, so the view shows no progress while this query is in flight.
     */
    public void doQueryNoSign(String userName) {
        mRxDispos = mIModel.doQueryNoSign(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.doQueryNoSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Dismisses a loading indicator without showing one, so any indicator the caller opened closes
     * when the status arrives or the call fails.
     */
    public void getFreeStatus() {
        mRxDispos = mIModel.getFreeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    // Here dissLoading comes before clearing mRxDispos, the reverse of the other
                    // methods; neither step depends on the other.
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.getFreeStatusResult(response);
                    }
                }, mErrorHander);
    }

}

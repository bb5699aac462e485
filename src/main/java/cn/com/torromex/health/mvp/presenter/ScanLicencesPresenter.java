/*
 * Backs the licence-scan screen with seven independent server calls through ScanLicencesModel,
 * following the same chain shape as ScanCertPresenter. Each call runs on an I/O thread, is
 * observed on the Android main thread, ends in mErrorHander when the device is offline, and
 * forwards its response only after isTokenVolid accepts it. The latest subscription lives in the
 * inherited mRxDispos field until doFinally clears it, so disposing through that field reaches
 * only the most recent request. Only the two QR checks open a loading indicator; getFreeStatus
 * closes one without opening it.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IScanLicencesContract;
import cn.com.torromex.health.mvp.model.ScanLicencesModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ScanLicencesPresenter extends BasePresenter<IScanLicencesContract.IScanLicencesView, IScanLicencesContract.IScanLicencesModel> {

    public ScanLicencesPresenter(IScanLicencesContract.IScanLicencesView iView) {
        inject(iView, new ScanLicencesModel());
    }

    /**
     * Same request and token handling as the method of the same name in ScanCertPresenter, but
     * issued through ScanLicencesModel.
     */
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
     * Takes no arguments and shows no indicator; a failed token check drops the response without
     * any callback to the view.
     */
    public void getLicenses() {
        mRxDispos = mIModel.getLicenses()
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
                        mIView.getLicensesResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Passes s, enterpriseId and code to the model in that order; the indicator opens with false
     * and an empty text before the request and closes in doFinally on every outcome.
     */
    public void doQrCodeCiCheck(String s, String enterpriseId, String code) {
        mRxDispos = mIModel.doQrCodeCiCheck(s, enterpriseId, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Offline, this throws before showLoading, so no indicator opens, but
                    // doFinally still calls dissLoading, which the view must tolerate.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if(isTokenVolid(mIView, response)) {
                        mIView.doQrCodeCiCheckResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Same four arguments as ScanCertPresenter.doQrSignCheck, with the indicator handled as in
     * doQrCodeCiCheck; the result goes to doQrSignCheckResult.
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
     * Takes its single argument as ciCode, where the ScanCertPresenter version takes a user name;
     * the model receives it unchanged.
     */
    public void doQueryNoSign(String ciCode) {
        mRxDispos = mIModel.doQueryNoSign(ciCode)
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
     * Takes no arguments and runs without an indicator; the response is forwarded only when
     * isTokenVolid returns true.
     */
    public void getElectBaseInfo() {
        mRxDispos = mIModel.getElectBaseInfo()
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
                        mIView.getElectBaseInfoResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Like the ScanCertPresenter version, this closes an indicator it never opens, so any
     * indicator the caller showed disappears when the call ends.
     */
    public void getFreeStatus() {
        mRxDispos = mIModel.getFreeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> {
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

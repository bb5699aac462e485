/*
 * Turns each home-screen request from the view into one RxJava call on the model, run on the io
 * scheduler with results delivered on the Android main thread. Every method has the same shape: a
 * connectivity check when the chain is subscribed, clearing the shared mRxDispos field when the
 * chain ends, and handing the answer to a matching view callback. Every method except initHospital
 * passes its result through isTokenVolid and drops it when that returns false. initHospital
 * instead chains two requests and updates the org record stored under "USERORG". Errors go to the
 * inherited mErrorHander, except in getOrgConfig, which builds its own failed response.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IHomeContract.IHomeModel;
import cn.com.torromex.health.mvp.contract.IHomeContract.IHomeView;
import cn.com.torromex.health.mvp.model.HomeModel;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * MVP的Presenter，主要的业务逻辑层
 */
public class HomePresenter extends BasePresenter<IHomeView, IHomeModel> {

    /**
     * Each presenter gets a new HomeModel of its own, which is handed to inject together with the
     * view; mIView and mIModel used below are inherited fields.
     */
    public HomePresenter(IHomeView IView) {
        inject(IView, new HomeModel());
    }

    public void getOrgConfig() {
        // mRxDispos holds only the most recent chain, so starting another request from this
        // presenter overwrites it; doFinally sets it back to null once the chain completes, fails
        // or is disposed.
        mRxDispos = mIModel.getOrgConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe sits below subscribeOn, so this check runs on the thread that
                    // calls the method. Throwing here cancels the chain and routes the exception
                    // to the error callback.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            // A result for which isTokenVolid returns false is dropped, and the
                            // view gets no getOrgConfigResult call for it.
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.getOrgConfigResult(result);
                        }, throwable -> {
                            // On any error, including the failed network check, the view still
                            // gets getOrgConfigResult instead of going through mErrorHander. The
                            // response it receives is marked unsuccessful with result code
                            // "-10086".
                            OrgConfigResponse response = new OrgConfigResponse();
                            response.setSuccess(false);
                            response.setResult_code("-10086");
                            mIView.getOrgConfigResult(response);
                        });
    }

    public void doVerifyQR(String codeText, String displayFlag, String appToken) {
        mRxDispos = mIModel.doVerifyQR(codeText, displayFlag, appToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.doVerifyQRResult(result);
                        }, mErrorHander);
    }

    public void doQrCodeAnalysis(String jsonString) {
        mRxDispos = mIModel.doQrCodeAnalysis(jsonString).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            if (!isTokenVolid(mIView, result)) return;
                            // jsonString is handed back with the result, so the view receives the
                            // analysed text alongside the answer.
                            mIView.doQrCodeAnalysisResult(result, jsonString);
                        }, mErrorHander);
    }

    public void doQrCodeCheck(String jsonString, String displayFlag) {
        mRxDispos = mIModel.doQrCodeCheck(jsonString, displayFlag)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // The loading indicator is shown on subscribe and hidden in doFinally, however
                    // the chain ends. If the network check above throws, showLoading is skipped
                    // but dissLoading still runs.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.doQrCodeCheckResult(result);
                        }, mErrorHander);
    }

    public void doQrCodeCiCheck(String ciNumber, String displayFlag, String code) {
        mRxDispos = mIModel.doQrCodeCiCheck(ciNumber, displayFlag, code)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.doQrCodeCiCheckResult(result);
                        }, mErrorHander);
    }

    public void getUserOrg() {
        mRxDispos = mIModel.getUserOrg().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.getUserOrgResult(result);
                        }, mErrorHander);
    }

    /**
     * Runs two requests in sequence: getFreeStatus first, then getCertCi for the id of the stored
     * "USERORG" record. Fields from each answer are copied into that record, and the final result
     * is not checked with isTokenVolid.
     */
    public void initHospital(){
        mRxDispos = mIModel.getFreeStatus()
                .flatMap(result -> {
                    // This flatMap runs on the io scheduler. The active flag is written to the
                    // stored record before the second request starts, so it stays saved even if
                    // getCertCi later fails.
                    UserOrgResponse.UserOrg org = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
                    org.setActive(result.getBody().getActive());
                    SPUtil.put("USERORG", org);
                    return  ((IHomeModel)mIModel).getCertCi(org.getId());
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            // The record is read again here rather than reusing the flatMap's
                            // copy, so the active flag saved earlier is kept when the certificate,
                            // ci and seal numbers are added and written back.
                            UserOrgResponse.UserOrg org = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
                            org.setCertNumber(result.getBody().getCertNumber());
                            org.setCiNumber(result.getBody().getCiNumber());
                            org.setSealNumber(result.getBody().getSealNumber());
                            SPUtil.put("USERORG", org);
                            mIView.initResult(result);
                        }, mErrorHander);
    }

    public void getUserInfo() {
        mRxDispos = mIModel.getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.getUserInfoResult(result);
                        }, mErrorHander);
    }

    public void getElectBaseInfo(int index) {
        mRxDispos = mIModel.getElectBaseInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            if (!isTokenVolid(mIView, result)) return;
                            // index is not used by the request; it is passed back unchanged with
                            // the result.
                            mIView.getElectBaseInfoResult(result, index);
                        }, mErrorHander);
    }
}

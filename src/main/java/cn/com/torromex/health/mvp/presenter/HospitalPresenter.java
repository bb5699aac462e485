/*
 * Loads one org by id and refreshes the locally stored "USERORG" record through two chained
 * requests. Both use the same io/main-thread scheduling, network check and mRxDispos clearing as
 * the other presenters.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IHospitalContract.IHospitalModel;
import cn.com.torromex.health.mvp.contract.IHospitalContract.IHospitalView;
import cn.com.torromex.health.mvp.model.HospitalModel;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HospitalPresenter extends BasePresenter<IHospitalView, IHospitalModel> {
    public HospitalPresenter(IHospitalView IView) {
        inject(IView, new HospitalModel());
    }

    public void getUserOrg(String orgId) {
        mRxDispos = mIModel.getUserOrg(orgId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        result -> {
                            // A result failing isTokenVolid is dropped without any view callback.
                            if (!isTokenVolid(mIView, result)) return;
                            mIView.getUserOrgResult(result);
                        }, mErrorHander);
    }

    /**
     * Calls getFreeStatus, then getCertCi for the stored org's id. The active flag is saved to the
     * stored record before the second request, and the certificate, ci and seal numbers after it.
     * Neither answer goes through isTokenVolid.
     */
    public void initHospital() {
        mRxDispos = mIModel.getFreeStatus()
                .flatMap(result -> {
                    UserOrgResponse.UserOrg org = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
                    org.setActive(result.getBody().getActive());
                    SPUtil.put("USERORG", org);
                    return mIModel.getCertCi(org.getId());
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // Loading is shown on subscribe and hidden in doFinally, whether the chain
                    // succeeds, fails or is disposed.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            UserOrgResponse.UserOrg org = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
                            org.setCertNumber(result.getBody().getCertNumber());
                            org.setCiNumber(result.getBody().getCiNumber());
                            org.setSealNumber(result.getBody().getSealNumber());
                            SPUtil.put("USERORG", org);
                            mIView.initResult(result);
                        }, throwable -> {
                            // Errors do not reach mErrorHander here. initResult is still called,
                            // with an unsuccessful UserOrgCiResponse carrying the exception
                            // message, so the view gets initResult in both cases.
                            UserOrgCiResponse response = new UserOrgCiResponse();
                            response.setSuccess(false);
                            response.setResult_msg(throwable.getMessage());
                            mIView.initResult(response);
                        });
    }
}

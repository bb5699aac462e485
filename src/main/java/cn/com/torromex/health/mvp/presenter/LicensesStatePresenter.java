/*
 * Submits license applications in two forms. Each is an RxJava chain that checks connectivity and
 * then shows loading on subscribe, runs the model call on the io scheduler, and hides loading in
 * doFinally. Both overloads report through the same doApplyLicensesResult callback once
 * isTokenVolid accepts the response, so the callback alone does not tell the view which form was
 * used. Errors go to mErrorHander, and mRxDispos is set to null when either chain ends.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILicensesStateContract;
import cn.com.torromex.health.mvp.model.LicensesStateModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LicensesStatePresenter extends BasePresenter<ILicensesStateContract.ILicensesStateView, ILicensesStateContract.ILicensesStateModel> {
    public LicensesStatePresenter(ILicensesStateContract.ILicensesStateView mIView) {
        inject(mIView, new LicensesStateModel());
    }

    public void doApplyLicenses(String id, String p10, String appId) {
        mRxDispos = mIModel.doApplyLicenses(id, p10, appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "");
                }).doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doApplyLicensesResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * This shares its name with the three-argument overload but sends a different request:
     * doApplyElect with an enterprise id and a warranty code.
     */
    public void doApplyLicenses(String enterpriseId, String warrantyCode) {
        mRxDispos = mIModel.doApplyElect(enterpriseId, warrantyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "");
                }).doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doApplyLicensesResult(response);
                    }
                }, mErrorHander);
    }
}

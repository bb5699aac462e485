/*
 * Submits an authorization application: doApplyAuth sends the signatory list and remark through an
 * AuthApplyModel on the io scheduler and reports the response to doApplyAuthResult on the main
 * thread, with errors going to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.mvp.contract.IAuthApplyContract;
import cn.com.torromex.health.mvp.model.AuthApplyModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AuthApplyPresenter extends BasePresenter<IAuthApplyContract.IAuthApplyView, IAuthApplyContract.IAuthApplyModel> {
    public AuthApplyPresenter(IAuthApplyContract.IAuthApplyView mView) {
        inject(mView, new AuthApplyModel());
    }

    public void doApplyAuth(List<Signatory> signatories, String remark) {
        mRxDispos = mIModel.doApplyAuth(signatories, remark)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    // There is no isTokenVolid check, so whatever status the response carries
                    // reaches the view unfiltered.
                    mIView.doApplyAuthResult(response);
                }, mErrorHander);
    }
}

/*
 * Drives the invitation flow: it fetches the auto-sign protocol and this device's certificate,
 * then sends the invitation with signatories and attorney details. Each AuthInviteModel call runs
 * on the io scheduler and returns on the main thread to a matching view callback. getCert and
 * doInviteGrantee pass the response on only when isTokenVolid accepts it. Errors, including the
 * no-network exception thrown at subscription, go to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.mvp.contract.IAuthInviteContract;
import cn.com.torromex.health.mvp.model.AuthInviteModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AuthInvitePresenter extends BasePresenter<IAuthInviteContract.IAuthInviteView, IAuthInviteContract.IAuthInviteModel> {
    public AuthInvitePresenter(IAuthInviteContract.IAuthInviteView mView) {
        inject(mView, new AuthInviteModel());
    }

    public void getProtocol() {
        // This is the same fixed ProtocolType.AUTOSIGN request the deal screen makes, and its
        // result is passed on without a token check.
        mRxDispos = mIModel.getProtocol(ProtocolType.AUTOSIGN.getText())//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    mIView.getProtocolResult(response);
                }, mErrorHander);
    }

    public void getCert() {
        // The device ID is read once, when the chain is built, and sent to the model as the only
        // argument.
        mRxDispos = mIModel.getCert(DeviceUtil.getDeviceID())//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.getCertResult(response);
                }, mErrorHander);
    }

    public void doInviteGrantee(ArrayList<Signatory> signatories, String attorneyName, String attorneyPhone, String remark) {
        mRxDispos = mIModel.doInviteGrantee(signatories, attorneyName, attorneyPhone, remark)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                    // dissLoading runs however the invitation ends, including on no network and
                    // disposal, closing an indicator this method does not open itself.
                    mIView.dissLoading();
                })//
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.doInviteGranteeResult(response);
                }, mErrorHander);
    }
}

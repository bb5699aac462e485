/*
 * Backs the screen that deals with one authorization application: it loads the auto-sign protocol
 * text, this device's certificate and the application detail, then accepts or rejects the
 * application. Every method follows one pattern: the AuthDealModel call runs on the io scheduler,
 * and the result comes back on the main thread to the matching ...Result view method. Errors,
 * including the no-network exception thrown at subscription, go to mErrorHander. All calls share
 * the inherited mRxDispos, which holds only the latest subscription and is nulled when it ends,
 * and only getCert filters its response through isTokenVolid.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.mvp.contract.IAuthDealContract;
import cn.com.torromex.health.mvp.model.AuthDealModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthDealPresenter extends BasePresenter<IAuthDealContract.IAuthDealView, IAuthDealContract.IAuthDealModel> {
    public AuthDealPresenter(IAuthDealContract.IAuthDealView mView) {
        inject(mView, new AuthDealModel());
    }

    /**
     * 获取授权协议
     */
    public void getProtocol() {
        // The protocol type is fixed to ProtocolType.AUTOSIGN, so this presenter never requests
        // another protocol kind.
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

    /**
     * 获取证书
     */
    public void getCert() {
        // The certificate is requested with the DeviceUtil device ID, read on the calling thread
        // when the chain is built.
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
                    // Only this call is checked with isTokenVolid; getCertResult is skipped when
                    // that returns false.
                    if (isTokenVolid(mIView, response)) mIView.getCertResult(response);
                }, mErrorHander);
    }

    /**
     * 获取授权详情
     *
     * @param applyId
     */
    public void getDetail(String applyId) {
        mRxDispos = mIModel.getDetail(applyId)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    mIView.getDetailResult(response);
                }, mErrorHander);
    }

    /**
     * 接受邀请
     *
     * @param applyId
     * @param code
     * @param pubKey
     * @param protocol
     */
    public void doAuthAccept(String applyId, String code, String pubKey, String protocol) {
        // The four arguments go to the model unchanged; no presenter-side check is made on the
        // code, key or protocol.
        mRxDispos = mIModel.doAuthAccept(applyId, code, pubKey, protocol)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    mIView.doAuthAcceptResult(response);
                }, mErrorHander);
    }

    /**
     * 拒绝授权
     *
     * @param applyId
     * @param reason
     */
    public void doAuthReject(String applyId, String reason) {
        mRxDispos = mIModel.doAuthReject(applyId, reason)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    mIView.doAuthRejectResult(response);
                }, mErrorHander);
    }
}

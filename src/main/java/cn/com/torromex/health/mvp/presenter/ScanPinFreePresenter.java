/*
 * Loads organisation settings and protocol text, and sends PIN authorisation requests, for a
 * PIN-free signing screen. Each call goes through the model on the io scheduler, and its result is
 * delivered to the view on the main thread. Every chain refuses to start without a network
 * connection and clears the inherited mRxDispos in doFinally. getOrgConfig and getProtocol never
 * call mErrorHander: a failure is turned into a fallback value, so an error still ends in a result
 * callback. The two doPinAuthorize overloads differ only in whether a sign count is sent, and both
 * hand the caller's userUuid back with the response.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.mvp.contract.IScanPinFreeContract;
import cn.com.torromex.health.mvp.model.ScanPinFreeModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ScanPinFreePresenter extends BasePresenter<IScanPinFreeContract.IScanPinFreeView, IScanPinFreeContract.IScanPinFreeModel> {
    public ScanPinFreePresenter(IScanPinFreeContract.IScanPinFreeView view) {
        inject(view, new ScanPinFreeModel());
    }

    public void getOrgConfig() {
        mRxDispos = mIModel.getOrgConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(orgConfigResponse -> {
                    if (!isTokenVolid(mIView, orgConfigResponse)) return;
                    mIView.getOrgConfigResult(orgConfigResponse);
                }, throwable -> {
                    // On any error, including no network, the view gets a failed response with
                    // result code "-10086" rather than an error callback, so its result handler
                    // must check success.
                    OrgConfigResponse orgConfigResponse = new OrgConfigResponse();
                    orgConfigResponse.setSuccess(false);
                    orgConfigResponse.setResult_code("-10086");
                    mIView.getOrgConfigResult(orgConfigResponse);
                });
    }

    public void getProtocol() {
        mRxDispos = mIModel.getProtocol(ProtocolType.DANGER.getText())
                .flatMap(protocolResponse -> mIModel.getProtocol(ProtocolType.AUTOSIGN.getText()).map(protocolResponse1 ->
                        protocolResponse.getBody().getProtocolContent() + protocolResponse1.getBody().getProtocolContent()
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(res -> {
                    mIView.getProtocolResult(res);
                }, throwable -> {
                    // Any failure, including no network, is reported as an empty string.
                    mIView.getProtocolResult("");
                });
    }


    public void doPinAuthorize(String userUuid, int pinFreeType, int signNum, String password) {
        mRxDispos = mIModel.doPinAuthorize(userUuid, pinFreeType, signNum, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    // This chain only dismisses the loading indicator; this method never shows it.
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (!isTokenVolid(mIView, response)) return;
                    mIView.doPinAuthorizeResult(response, userUuid);
                }, mErrorHander);
    }

    /**
     * Same chain as the overload above, without the signNum argument to the model.
     */
    public void doPinAuthorize(String userUuid, int pinFreeType,String password) {
        mRxDispos = mIModel.doPinAuthorize(userUuid, pinFreeType,password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (!isTokenVolid(mIView, response)) return;
                    mIView.doPinAuthorizeResult(response, userUuid);
                }, mErrorHander);
    }
}

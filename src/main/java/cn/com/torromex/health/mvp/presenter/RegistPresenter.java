/*
 * Handles registration: doRegist submits phone, password and code through RegistModel with a
 * loading indicator, and doSendCode requests an SMS code without one. Both run on the IO scheduler
 * and report to the view on the main thread only when isTokenVolid returns true. Both send errors,
 * including a failed network check, to mErrorHander and clear mRxDispos in doFinally.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IRegistContract;
import cn.com.torromex.health.mvp.model.RegistModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RegistPresenter extends BasePresenter<IRegistContract.IRegistView, IRegistContract.IRegistModel> {

    public RegistPresenter(IRegistContract.IRegistView iRegistView) {
        inject(iRegistView, new RegistModel());
    }


    public void doRegist(String phone, String pwd, String code) {
        mRxDispos = mIModel.doRegist(phone, pwd, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The network check precedes showLoading, so offline no indicator is shown,
                    // though doFinally still calls dissLoading.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.doRegistResult(baseResponse);
                }, mErrorHander);
    }

    /**
     * 获取短信验证码
     *
     * @param phone
     * @param cno
     * @param type
     */
    public void doSendCode(String phone, String cno, int type) {
        mRxDispos = mIModel.doSendCode(phone, cno, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    // The response reaches the view through doSendSMSCodeResult.
                    if (isTokenVolid(mIView, baseResponse)) mIView.doSendSMSCodeResult(baseResponse);
                }, mErrorHander);

    }
}

/*
 * Backs the change-phone flow: sending an SMS code, checking a phone number, and submitting a
 * number with its code. Each call runs on the io scheduler, checks connectivity when subscribed,
 * passes its response through isTokenVolid, and reports to its own view callback. Nothing here
 * enforces an order between the three calls.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IChangePhoneContract;
import cn.com.torromex.health.mvp.model.ChangePhoneModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangePhonePresenter extends BasePresenter<IChangePhoneContract.IChangePhoneView, IChangePhoneContract.IChangePhoneModel> {

    public ChangePhonePresenter(IChangePhoneContract.IChangePhoneView view) {
        inject(view, new ChangePhoneModel());
    }

    /**
     * 发送短信验证码
     */
    public void doSendSmsCode(String phone, int bizKind, String codeKey) {
        // codeKey is passed to the model unchanged. bizKind is also sent back with
        // doSendSMSCodeResult, so the view gets the kind of code with its reply.
        mRxDispos = mIModel.doSendSMSCode(phone, bizKind, codeKey).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doSendSMSCodeResult(response, bizKind);
                    }
                }, mErrorHander);

    }

    /**
     * 校验手机号
     */
    public void doCheckPhone(String phone) {
        // No loading indicator is shown for any request in this presenter, unlike the
        // mobile-shield and certificate flows.
        mRxDispos = mIModel.doCheckPhone(phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doCheckPhoneResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 修改手机号
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public void doChangePhone(String phone, String code) {
        // When there is no connection, a plain Exception is thrown, and mErrorHander reports it as
        // "未知异常:" plus its text.
        mRxDispos = mIModel.doChangePhone(phone, code)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(consumer -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doChangePhoneResult(response);
                    }
                }, mErrorHander);
    }

}

/*
 * Resets a forgotten password and sends verification codes. The reset is two chained requests:
 * doCheckCode verifies the code, and only on success does it call doResetPwd. doResetPwd replaces
 * mRxDispos with its own subscription, and both steps report to the view's doResetPwdResult
 * callback. doSendCode is independent and reports to doSendCodeResult.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IForgetPwdContract;
import cn.com.torromex.health.mvp.model.ForgetPwdModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ForgetPwdPresenter extends BasePresenter<IForgetPwdContract.IForgetPwdView, IForgetPwdContract.IForgetPwdModel> {

    public ForgetPwdPresenter(IForgetPwdContract.IForgetPwdView view) {
        inject(view, new ForgetPwdModel());
    }

    /**
     * A failed check is reported through doResetPwdResult; a passed one goes on to reset the
     * password with the checked code, whose doFinally dismisses the loading indicator.
     */
    public void doCheckCode(String mobileNO, String password, String verifyCode, String action) {
        mRxDispos = mIModel.doCheckCode(mobileNO, verifyCode, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                    // The indicator shown here stays up across both the check and the reset
                    // request.
                    mIView.showLoading(false, "");
                })
                .subscribe(list -> {
                    if (!list.isSuccess()) {
                        // A failed check is reported through the same callback as the reset
                        // result, so the view handles both outcomes in one place.
                        mIView.doResetPwdResult(list);
                        mIView.dissLoading();
                    } else {
                        // The mobile number, code and password are passed in that order. The new
                        // chain overwrites mRxDispos with the reset subscription.
                        doResetPwd(mobileNO, verifyCode, password);
                    }
                }, mErrorHander);
    }

    /**
     * There is no network check or showLoading here. When reached from doCheckCode, the indicator
     * is already showing; when called directly, dissLoading still runs at the end.
     */
    public void doResetPwd(String mobileNO, String password, String md5) {
        mRxDispos = mIModel.doResetPwd(mobileNO, password, md5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe((response) -> {
                    // The reset result reaches the view only when isTokenVolid accepts the
                    // response.
                    if (isTokenVolid(mIView, response)) {
                        mIView.doResetPwdResult(response);
                    }
                }, mErrorHander);
    }

    public void doSendCode(String mobileNO, int is86, String token) {
        // The mobile number, is86 and token are forwarded to the model unchanged. No loading
        // indicator is used, so doFinally only clears mRxDispos.
        mRxDispos = mIModel.doSendCode(mobileNO, is86, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe((response) -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doSendCodeResult(response);
                    }
                }, mErrorHander);
    }
}

/*
 * Submits a password change: it sends the old and new passwords to the model on the io scheduler.
 * Unless the reply carries the expired-login code, it passes the reply to doChangePwdResult.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IChangePwdContract;
import cn.com.torromex.health.mvp.model.ChangePwdModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangePwdPresenter extends BasePresenter<IChangePwdContract.IChangePwdView, IChangePwdContract.IChangePwdModel> {

    public ChangePwdPresenter(IChangePwdContract.IChangePwdView view) {
        inject(view, new ChangePwdModel());
    }

    /**
     * 修改密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    public void doChangePwd(String oldPwd, String newPwd) {
        // A lost connection is caught when the chain is subscribed and reported through
        // mErrorHander before any request is sent. The subscription replaces mRxDispos and is
        // cleared when the chain ends.
        mRxDispos = mIModel.doChangePwd(oldPwd, newPwd).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.doChangePwdResult(response);
                    }
                }, mErrorHander);
    }

}

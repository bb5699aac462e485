/*
 * Loads grantee data: getGrantee fetches it from an AuthAddModel on the io scheduler and switches
 * to the main thread. The data goes to getGranteeResult only when isTokenVolid accepts the
 * response, and failures, including the no-network exception thrown at subscription, go to
 * mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IAuthAddContract;
import cn.com.torromex.health.mvp.model.AuthAddModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthAddPresenter extends BasePresenter<IAuthAddContract.IAuthAddView, IAuthAddContract.IAuthAddModel> {
    public AuthAddPresenter(IAuthAddContract.IAuthAddView mView) {
        inject(mView, new AuthAddModel());
    }

    public void getGrantee() {
        mRxDispos = mIModel.getGrantee()//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    // Clearing the field marks that no request is in flight, whether it completed,
                    // failed or was disposed.
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.getGranteeResult(response);
                }, mErrorHander);
    }
}

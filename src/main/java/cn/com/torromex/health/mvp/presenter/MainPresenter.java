/*
 * Loads the main screen's data: organisation configuration, user info and sign data. Each is an
 * RxJava chain that runs on the io scheduler, delivers on the main thread, checks connectivity on
 * subscribe and sets mRxDispos to null in doFinally. Responses reach the view only when
 * isTokenVolid accepts them. The configuration call handles its own errors, while the other two
 * use mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.mvp.contract.IMainContract;
import cn.com.torromex.health.mvp.model.MainModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MainPresenter extends BasePresenter<IMainContract.IMainView, IMainContract.IMainModel> {
    public MainPresenter(IMainContract.IMainView mIView) {
        inject(mIView, new MainModel());
    }

    public void getOrgConfig() {
        mRxDispos = mIModel.getOrgConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getOrgConfigResult(response);
                    }
                }, throwable -> {
                    // Any error, including the no-network exception thrown on subscribe, is turned
                    // into a failed OrgConfigResponse with result code "-10086". That response is
                    // passed to the same getOrgConfigResult callback as real results, so the view
                    // handles configuration failures there and mErrorHander never sees them.
                    OrgConfigResponse orgConfigResponse = new OrgConfigResponse();
                    orgConfigResponse.setSuccess(false);
                    orgConfigResponse.setResult_code("-10086");
                    mIView.getOrgConfigResult(orgConfigResponse);
                });
    }

    /**
     * This call and getSignData differ only in the model method and the view callback they use.
     */
    public void getUserInfo() {
        mRxDispos = mIModel.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getUserInfoResult(response);
                    }
                }, mErrorHander);
    }

    public void getSignData() {
        mRxDispos = mIModel.getSignData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                }).doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getSignDataResult(response);
                    }
                }, mErrorHander);
    }
}

/*
 * Reads the user's auto-sign settings and PIN-free status from the model on the io scheduler. Each
 * response goes to the view on the main thread once isTokenVolid accepts it. Both chains fail with
 * "网络异常" before any request when the device is offline, and clear the inherited mRxDispos when
 * they end.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ISignManageContract;
import cn.com.torromex.health.mvp.model.SignManageModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SignManagePresenter extends BasePresenter<ISignManageContract.ISignManageView, ISignManageContract.ISignManageModel> {
    public SignManagePresenter(ISignManageContract.ISignManageView view) {
        inject(view, new SignManageModel());
    }

    public void getAutoSignInfo() {
        mRxDispos = mIModel.getAutoSignInfo()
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
                .subscribe(autoSignInfoResponse -> {
                    // When the token check fails, the view receives no result callback for this
                    // request.
                    if (!isTokenVolid(mIView, autoSignInfoResponse)) return;
                    mIView.getAutoSignInfoResult(autoSignInfoResponse);
                }, mErrorHander);
    }

    public void getFreeStatus() {
        mRxDispos = mIModel.getFreeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    // getFreeStatus dismisses the loading indicator in doFinally but does not show
                    // one itself, unlike getAutoSignInfo, which does neither.
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (!isTokenVolid(mIView, response)) return;
                    mIView.getFreeStatusResult(response);
                }, mErrorHander);
    }
}

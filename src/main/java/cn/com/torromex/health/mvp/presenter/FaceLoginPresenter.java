/*
 * Runs the face-based login request on a background thread and hands its result to the login view
 * on the main thread. A check for network access runs before the request starts. The view's
 * loading indicator is shown while the request runs and is dismissed when it ends.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IFaceLoginContract;
import cn.com.torromex.health.mvp.model.FaceLoginModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FaceLoginPresenter extends BasePresenter<IFaceLoginContract.IFaceLoginView, IFaceLoginContract.IFaceLoginModel> {

    public FaceLoginPresenter(IFaceLoginContract.IFaceLoginView view) {
        inject(view, new FaceLoginModel());
    }

    public void doFreeLogin(String token, String identity) {
        mRxDispos = mIModel.doFaceLogin(token, identity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(res -> {
                    // doOnSubscribe runs on the calling thread before the work moves to the io
                    // scheduler. Throwing here when offline ends the chain with onError, so
                    // mErrorHander receives the exception and showLoading is never reached.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("\u7f51\u7edc\u5f02\u5e38");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    // doFinally runs after success, error or disposal, so dissLoading is called
                    // even on the offline path where showLoading never ran.
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(list -> mIView.doFaceLoginResult(list), mErrorHander);
    }
}

/*
 * Runs three sign-related requests from SignetModel: fetch, cancel by id and set default by id.
 * Each request runs on an RxJava io thread and its result is delivered on the Android main thread.
 * Each method keeps its subscription in the inherited mRxDispos while the stream is alive and
 * routes errors to mErrorHander. A response reaches the view only when isTokenVolid accepts it,
 * and cancelSign alone wraps its request in a loading indicator.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ISignetContract;
import cn.com.torromex.health.mvp.model.SignetModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SignetPresenter extends BasePresenter<ISignetContract.ISignetView, ISignetContract.ISignetModel> {
    public SignetPresenter(ISignetContract.ISignetView mIView) {
        inject(mIView, new SignetModel());
    }

    public void getSign() {
        mRxDispos = mIModel.getSign().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Runs on the thread that subscribes, before the request result can arrive;
                    // throwing here ends the stream in mErrorHander with this message instead of a
                    // response.
                    if (!DeviceUtil.isNetworkConnected())
                        throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    // Clears the stored handle once the stream completes, fails or is disposed.
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response))
                        mIView.getSignResult(response);
                }, mErrorHander);
    }

    public void cancelSign(String id) {
        mRxDispos = mIModel.cancelSign(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected())
                        throw new Exception("网络异常");
                    // Shown only after the network check passes, so an offline call never opens
                    // the indicator; doFinally below closes it on completion, error or disposal.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response))
                        mIView.cancelSignResult(response);
                }, mErrorHander);
    }

    public void setDefaultSign(String id) {
        mRxDispos = mIModel.setDefaultSign(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected())
                        throw new Exception("网络异常");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response))
                        mIView.setDefaultSignResult(response);
                }, mErrorHander);
    }
}

/*
 * Creates a system signature and submits a signature application through the model. Each request
 * runs on the io scheduler, and its response goes to the view on the main thread. Both chains
 * check the network and show a loading indicator at subscription. They then dismiss it and clear
 * the inherited mRxDispos in doFinally, whether the request succeeded or failed.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ISignetApplyContract;
import cn.com.torromex.health.mvp.model.SignetApplyModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SignetApplyPresenter extends BasePresenter<ISignetApplyContract.ISignetApplyView, ISignetApplyContract.ISignetApplyModel> {
    public SignetApplyPresenter(ISignetApplyContract.ISignetApplyView view) {
        inject(view, new SignetApplyModel());
    }
    public void createSysSign() {
        mRxDispos = mIModel.createSysSign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // When offline, the exception skips showLoading below but still goes through
                    // doFinally, so dissLoading is called without a matching show.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response->{
                    if (!isTokenVolid(mIView, response)) return;
                    mIView.createSysSignResult(response);
                },mErrorHander);
    }
    public void applySign(String path, String compName, String sign) {
        // path, compName and sign are passed to the model unchanged; the response reaches the view
        // only once isTokenVolid accepts it.
        mRxDispos = mIModel.applySign(path, compName, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false,"");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(signetApplyResponse ->
                {
                    if (!isTokenVolid(mIView, signetApplyResponse)) return;
                    mIView.applySignResult(signetApplyResponse);
                }, mErrorHander);
    }
}

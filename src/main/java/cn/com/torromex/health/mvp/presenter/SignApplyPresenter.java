/*
 * Drives the signature application screen. createSysSign asks the model to generate a signature
 * image, and applySign uploads a signature image with a code for the given uids. Both run the
 * model call on an IO thread and show a loading indicator around it. Responses accepted by
 * isTokenVolid go to the view on the main thread.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ISignApplyContract;
import cn.com.torromex.health.mvp.model.SignApplyModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import static cn.com.torromex.util.DeviceUtil.isNetworkConnected;

public class SignApplyPresenter extends BasePresenter<ISignApplyContract.ISignApplyView, ISignApplyContract.ISignApplyModel> {

    public SignApplyPresenter(ISignApplyContract.ISignApplyView iView) {
        inject(iView, new SignApplyModel());
    }

    public void createSysSign() {
        mRxDispos = mIModel.createSysSign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // The loading calls are skipped when mIView is null.
                    if (mIView != null) {
                        mIView.showLoading(false, "生成签名...");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if (mIView != null) {
                        mIView.dissLoading();
                    }
                })
                .subscribe(createImgResponse -> {
                    if (isTokenVolid(mIView, createImgResponse)) {
                        mIView.createSysSignResult(createImgResponse);
                    }
                }, mErrorHander);
    }
    public void applySign(String uids, String imgBase64, String code){
        // uids, imgBase64 and code are passed to the model as given; the presenter neither encodes
        // nor checks them.
        mRxDispos = mIModel.applySign(uids, imgBase64, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // This is checked on the calling thread when the chain is subscribed. An
                    // offline device fails the request with the network-error exception before the
                    // upload starts or the indicator appears.
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    if (mIView != null) {
                        mIView.showLoading(false, "上传签章...");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if (mIView != null) {
                        mIView.dissLoading();
                    }
                })
                .subscribe(signApplyResponse -> {
                    if (isTokenVolid(mIView, signApplyResponse)) {
                        mIView.applySignResult(signApplyResponse);
                    }
                }, mErrorHander);
    }
}

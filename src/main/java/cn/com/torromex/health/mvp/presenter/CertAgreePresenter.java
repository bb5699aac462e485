/*
 * Loads a certificate agreement by type and submits the user's acceptance with their personal
 * details. Each is one RxJava request that shows a loading indicator while it runs and then
 * reports to the view. Responses go to the view without an isTokenVolid check.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ICertAgreeContract;
import cn.com.torromex.health.mvp.model.CertAgreeModel;
import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CertAgreePresenter extends BasePresenter<ICertAgreeContract.ICertAgreeView, ICertAgreeContract.ICertAgreeModel> {

    public CertAgreePresenter(ICertAgreeContract.ICertAgreeView view) {
        inject(view, new CertAgreeModel());
    }

    /**
     * 获取协议
     */
    public void getProtocol(int type) {
        mRxDispos = mIModel.getProtocol(type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        // Because this is an ApiException, mErrorHander shows just "网络异常" with no
                        // category prefix.
                        throw new ApiException(-1, "网络异常");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    // The field is cleared only when the stored subscription already reports
                    // itself disposed. The loading indicator is hidden in every case.
                    if (mRxDispos != null && mRxDispos.isDisposed()) {
                        mRxDispos = null;
                    }
                    mIView.dissLoading();
                })
                .subscribe(response -> mIView.getProtocolResult(response), mErrorHander);
    }

    /**
     * 提交同意协议
     */
    public void doSaveAgree(String serialNo, String name, String idType, String cardNum, String phone, String mail, String address) {
        // All seven values are passed to the model in this order. None is checked here, so empty
        // strings reach the model as they are.
        mRxDispos = mIModel.doSaveAgree(serialNo, name, idType, cardNum, phone, mail, address).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new ApiException(-1, "网络异常");
                    }
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    if (mRxDispos != null && mRxDispos.isDisposed()) {
                        mRxDispos = null;
                    }
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> mIView.doSaveAgreeResult(baseResponse), mErrorHander);
    }
}

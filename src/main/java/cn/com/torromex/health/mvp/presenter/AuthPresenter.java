/*
 * Loads two paged record lists through getGrantedRecord and getGrantRecord from an AuthModel. Each
 * response goes to its view callback on the main thread when isTokenVolid accepts it. Both methods
 * share mRxDispos, so starting either one cancels whichever request is still running.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IAuthContract;
import cn.com.torromex.health.mvp.model.AuthModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthPresenter extends BasePresenter<IAuthContract.IAuthView, IAuthContract.IAuthModel> {
    public AuthPresenter(IAuthContract.IAuthView mView) {
        inject(mView, new AuthModel());
    }

    public void getGrantedRecord(int pageNum, int pageSize) {
        // Disposing the earlier request first means only the newest page load can reach the view;
        // for example, switching lists mid-load drops the old list's response. Disposal also fires
        // that request's doFinally, which nulls the field too.
        if (mRxDispos != null && !mRxDispos.isDisposed()) {
            mRxDispos.dispose();
            mRxDispos = null;
        }
        mRxDispos = mIModel.getGrantedRecord(pageNum, pageSize)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    // This is thrown on the calling thread while subscribing, so the no-network
                    // error goes to mErrorHander instead of a response.
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.getGrantedRecordResult(response);
                }, mErrorHander);
    }

    public void getGrantRecord(int pageNum, int pageSize) {
        if (mRxDispos != null && !mRxDispos.isDisposed()) {
            mRxDispos.dispose();
            mRxDispos = null;
        }
        mRxDispos = mIModel.getGrantRecord(pageNum, pageSize)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) mIView.getGrantRecordResult(response);
                }, mErrorHander);
    }
}

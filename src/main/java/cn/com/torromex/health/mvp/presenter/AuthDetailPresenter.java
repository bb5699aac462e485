/*
 * Serves authorization lists and details: getAuthDataBase pages through records matching a query,
 * getDetail loads one application, and doAuthTerminate ends one. Each call runs its
 * AuthDetailModel request on the io scheduler and hands the response, without a token check, to
 * the view on the main thread; errors go to mErrorHander. Only doAuthTerminate shows a loading
 * indicator, opened at subscription and closed in doFinally.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IAuthDetailContract;
import cn.com.torromex.health.mvp.model.AuthDetailModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthDetailPresenter extends BasePresenter<IAuthDetailContract.IAuthDetailView, IAuthDetailContract.IAuthDetailModel> {
    public AuthDetailPresenter(IAuthDetailContract.IAuthDetailView mView) {
        inject(mView, new AuthDetailModel());
    }

    /**
     * 获取授权列表
     *
     * @param q
     * @param pageNum
     * @param pageSize
     */
    public void getAuthDataBase(String q, int pageNum, int pageSize) {
        // Query and paging values pass straight to the model; no range or empty check is done
        // here.
        mRxDispos = mIModel.getAuthDataBase(q, pageNum, pageSize)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    mIView.getAuthDataBaseResult(response);
                }, mErrorHander);
    }

    /**
     * 获取授权详情
     *
     * @param applyId
     */
    public void getDetail(String applyId) {
        mRxDispos = mIModel.getDetail(applyId)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                })//
                .subscribe(response -> {
                    mIView.getDetailResult(response);
                }, mErrorHander);
    }

    /**
     * 解除授权
     *
     * @param applyId
     */
    public void doAuthTerminate(String applyId) {
        mRxDispos = mIModel.doAuthTerminate(applyId)//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // The indicator is shown only after the network check passes, so a no-network
                    // failure never opens it; this runs on the calling thread.
                    mIView.showLoading(true, "");
                })//
                .doFinally(() -> {
                    mRxDispos = null;
                    // Placing dissLoading in doFinally closes the indicator on success, error or
                    // disposal alike.
                    mIView.dissLoading();
                })//
                .subscribe(response -> {
                    mIView.doAuthTerminateResult(response);
                }, mErrorHander);
    }
}

/*
 * Loads the category list and, for a chosen category, the electronic certificate data for an ID
 * number. Each load is an RxJava chain that runs on io and delivers on the main thread, and its
 * Disposable sits in mRxDispos until doFinally clears it. Both chains check connectivity on
 * subscribe, send errors to mErrorHander and pass results on only when isTokenVolid accepts them.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.mvp.contract.IElectApplyNoContract;
import cn.com.torromex.health.mvp.model.ElectApplyNoModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ElectApplyNoPresenter extends
        BasePresenter<IElectApplyNoContract.IElectApplyNoView, IElectApplyNoContract.IElectApplyNoModel> {

    public ElectApplyNoPresenter(IElectApplyNoContract.IElectApplyNoView view) {
        inject(view, new ElectApplyNoModel());
    }

    /**
     * 获取分类列表
     */
    public void getCategory() {
        mRxDispos = mIModel.getCategory()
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
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCategoryResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 获取电子证数据
     */
    public void getCiData(String idNo, CategoryResponse.Category cate) {
        // cate is dereferenced here before the chain exists, so a null category throws at the call
        // site. The same cate object is handed back with the result so the view knows which
        // category the data belongs to.
        mRxDispos = mIModel.getCiData(idNo, cate.getCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // Unlike getCategory, this request shows a loading indicator, which doFinally
                    // hides again.
                    mIView.showLoading(true, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCiDataResult(response, cate);
                    }
                }, mErrorHander);
    }
}

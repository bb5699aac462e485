/*
 * Logs the user out. doLoginOut calls the model on an IO thread and hands the response to
 * doLoginOutResult on the main thread. Network and stream errors go to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IPersonalContract;
import cn.com.torromex.health.mvp.model.PersonalModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PersonalPresenter extends BasePresenter<IPersonalContract.IPersonalView, IPersonalContract.IPersonalModel> {

    public PersonalPresenter(IPersonalContract.IPersonalView iView) {
        inject(iView, new PersonalModel());
    }

    public void doLoginOut() {
        mRxDispos = mIModel.doLoginOut()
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
                .subscribe(baseResponse -> {
                        // Unlike the other callbacks in these presenters, the response is
                        // delivered without an isTokenVolid check, so the view receives it
                        // whatever it contains.
                        mIView.doLoginOutResult(baseResponse);
                }, mErrorHander);
    }
}

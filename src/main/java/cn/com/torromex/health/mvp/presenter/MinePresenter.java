/*
 * Runs the logout request for the personal-centre screen on the io scheduler and delivers the
 * response on the main thread. When there is no network, it fails early through mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IMineContract;
import cn.com.torromex.health.mvp.model.MineModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人中心 P
 */
public class MinePresenter extends BasePresenter<IMineContract.IMineView, IMineContract.IMineModel> {

    public MinePresenter(IMineContract.IMineView iView) {
        inject(iView, new MineModel());
    }

    /**
     * The response goes straight to doLoginOutResult without passing through isTokenVolid.
     */
    public void doLoginOut() {
        mRxDispos = mIModel.doLoginOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> mIView.doLoginOutResult(response), mErrorHander);
    }
}

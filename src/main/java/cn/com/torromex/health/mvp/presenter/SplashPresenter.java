/*
 * Binds the splash view to a new SplashModel through the inherited inject call and starts no
 * requests of its own.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ISplashContract;
import cn.com.torromex.health.mvp.model.SplashModel;

public class SplashPresenter extends BasePresenter<ISplashContract.ISplashView, ISplashContract.ISplashModel> {
    public SplashPresenter(ISplashContract.ISplashView mIView) {
        inject(mIView, new SplashModel());
    }
}

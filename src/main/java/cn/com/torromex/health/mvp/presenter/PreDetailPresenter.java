/*
 * Connects an IPreDetailView with a new PreDetailModel through inject and adds no request methods
 * of its own.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IPreDetailContract;
import cn.com.torromex.health.mvp.model.PreDetailModel;

public class PreDetailPresenter extends BasePresenter<IPreDetailContract.IPreDetailView, IPreDetailContract.IPreDetaillModel> {

    public PreDetailPresenter(IPreDetailContract.IPreDetailView iView) {
        inject(iView, new PreDetailModel());
    }
}

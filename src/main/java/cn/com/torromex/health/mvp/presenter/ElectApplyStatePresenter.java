/*
 * Pairs the given view with a new ElectApplyStateModel through the base class's inject and defines
 * no request methods of its own.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IElectApplyStateContract;
import cn.com.torromex.health.mvp.model.ElectApplyStateModel;

public class ElectApplyStatePresenter extends BasePresenter<IElectApplyStateContract.IElectApplyStateView, IElectApplyStateContract.IElectApplyStateModel> {

    public ElectApplyStatePresenter(IElectApplyStateContract.IElectApplyStateView view) {
        inject(view, new ElectApplyStateModel());
    }
}

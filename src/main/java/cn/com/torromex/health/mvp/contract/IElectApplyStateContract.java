/*
 * Declares an empty model and view pair, so users get only what IModel and IView provide.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.mvp.IContract;

/**
 * 描述：电子证照申请状态契约
 */
public interface IElectApplyStateContract extends IContract {

    interface IElectApplyStateModel extends IModel {

    }

    interface IElectApplyStateView extends IView {

    }
}

/*
 * Declares a view and model pair that adds no methods to IContract's IView and IModel.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.mvp.IContract;

public interface IAccountContract extends IContract {

    public interface IAccountView extends IContract.IView {
    }

    public interface IAccountModel extends IContract.IModel {
    }
}

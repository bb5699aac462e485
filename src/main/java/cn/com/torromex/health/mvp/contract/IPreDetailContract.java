/*
 * MVP contract whose view and model interfaces declare no methods beyond those of the IContract
 * base interfaces.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.mvp.IContract;

public interface IPreDetailContract extends IContract {

    interface IPreDetailView extends IContract.IView{

    }

    interface IPreDetaillModel extends IContract.IModel{

    }

}

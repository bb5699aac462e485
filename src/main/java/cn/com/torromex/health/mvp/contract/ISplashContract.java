/*
 * Declares empty view and model interfaces, so the splash screen requires nothing beyond IView and
 * IModel.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.mvp.IContract;

public interface ISplashContract extends IContract {

    interface ISplashView extends IView {

    }

    interface ISplashModel extends IModel {

    }
}

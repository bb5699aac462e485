/*
 * Declares an empty model and view pair with nothing beyond IModel and IView.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.mvp.IContract;

/**
 * 描述：执业证密码契约
 */
public interface IPasswordContract extends IContract {

    interface IPasswordModel extends IModel {

    }

    interface IPasswordView extends IView {

    }
}

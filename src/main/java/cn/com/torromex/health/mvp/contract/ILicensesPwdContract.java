/*
 * Declares an empty model and view pair, so users get only what IModel and IView provide.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.mvp.IContract;

/**
 * 描述：电子证照密码契约
 */
public interface ILicensesPwdContract extends IContract {

    interface ILicensesPwdModel extends IModel {

    }

    interface ILicensesPwdView extends IView {

    }
}

/*
 * Declares an empty model and view pair that adds nothing to IModel and IView.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.mvp.IContract;

/**
 * 描述：证书登录契约
 */
public interface ILoginCertContract extends IContract {

    interface ILoginCertModel extends IModel {

    }

    interface ILoginCertView extends IView {

    }
}

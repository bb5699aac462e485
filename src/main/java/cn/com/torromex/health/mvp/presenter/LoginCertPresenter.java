/*
 * Binds the certificate login view to a new LoginCertModel through inject. This class adds no
 * requests of its own.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILoginCertContract;
import cn.com.torromex.health.mvp.model.LoginCertModel;

public class LoginCertPresenter extends BasePresenter<ILoginCertContract.ILoginCertView, ILoginCertContract.ILoginCertModel> {
    public LoginCertPresenter(ILoginCertContract.ILoginCertView mIView) {
        inject(mIView, new LoginCertModel());
    }
}

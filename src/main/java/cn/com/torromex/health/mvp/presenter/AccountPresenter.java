/*
 * Pairs an account view with a newly built AccountModel through inject, so the account screen gets
 * a presenter whose view and model fields come from BasePresenter.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IAccountContract;
import cn.com.torromex.health.mvp.model.AccountModel;

public class AccountPresenter extends BasePresenter<IAccountContract.IAccountView, IAccountContract.IAccountModel> {

    public AccountPresenter(IAccountContract.IAccountView iView) {
        inject(iView, new AccountModel());
    }

    public void doPwdLogin(String account, String pwd, String imageId) {
    }
}

/*
 * Only binds the password view to a new PasswordModel through inject and adds no requests of its
 * own.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IPasswordContract;
import cn.com.torromex.health.mvp.model.PasswordModel;

/**
 * 修改密码 P
 */
public class PasswordPresenter extends BasePresenter<IPasswordContract.IPasswordView, IPasswordContract.IPasswordModel> {

    public PasswordPresenter(IPasswordContract.IPasswordView iView) {
        inject(iView, new PasswordModel());
    }
}

/*
 * Declares one RxJava request that takes an account and a password and emits a LoginResponse, plus
 * one view callback that accepts it.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：用户登录契约
 */
public interface ILoginContract extends IContract {

    interface ILoginModel extends IModel {
        Observable<LoginResponse> doPwdLogin(String account, String password);
    }

    interface ILoginView extends IView {
        void doPwdLoginResult(LoginResponse response);
    }
}

/*
 * Declares one RxJava request that takes an account and a token and emits a LoginResponse, and one
 * view callback that accepts a LoginResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：指纹登录验证契约
 */
public interface IFingerLoginContract extends IContract {

    interface IFingerLoginModel extends IModel {
        Observable<LoginResponse> doFingerLogin(String account, String token);
    }

    interface IFingerLoginView extends IView {
        void doFingerLoginResult(LoginResponse response);
    }
}

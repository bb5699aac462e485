/*
 * Declares one RxJava request that takes an account and a token and emits a LoginResponse, plus
 * one view callback that takes a LoginResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：人脸登录验证契约
 */
public interface IFaceLoginContract extends IContract {

    interface IFaceLoginModel extends IModel {
        Observable<LoginResponse> doFaceLogin(String account, String token);
    }

    interface IFaceLoginView extends IView {
        void doFaceLoginResult(LoginResponse response);
    }
}

/*
 * Logs in with a user name and password through getRetrofit(), sending the fixed type "USER_NAME".
 * No stored token is needed.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.ILoginContract;
import cn.com.torromex.http.RetrofitUtils;

import io.reactivex.Observable;

public class LoginModel implements ILoginContract.ILoginModel {

    @Override
    public Observable<LoginResponse> doPwdLogin(String username, String password) {
        return RetrofitUtils.getRetrofit().create(Api.class).doLogin(username, password, "USER_NAME");
    }

    @Override
    public void onDestroy() {

    }
}

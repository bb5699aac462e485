/*
 * Sends an SMS code and logs in with it. Login uses the same doLogin call as LoginModel but with
 * the type "SMS", so the code travels where the password would.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.ILoginSmsContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;

import io.reactivex.Observable;

public class LoginSmsModel implements ILoginSmsContract.ILoginSmsModel {

    @Override
    public Observable<BaseResponse> doSendCode(String phoneNumber, String requestId, int type) {
        // The interface takes requestId before type, but Api.doSendCode receives type before
        // requestId.
        return RetrofitUtils.getRetrofit().create(Api.class).doSendCode(phoneNumber, type, requestId);
    }

    @Override
    public Observable<LoginResponse> doSmsLogin(String phoneNumber, String code) {
        return RetrofitUtils.getRetrofit().create(Api.class).doLogin(phoneNumber, code, "SMS");
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Builds the two token-bearing requests of a code-confirmed logout: one asks the server to send an
 * SMS code, and the other submits the received code. Each method reads the stored AUTHORIZATION
 * token when it is called and returns the Retrofit call as an Observable for the caller to
 * subscribe to.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.mvp.contract.ILogoutContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class LogoutModel implements ILogoutContract.ILogoutModel{
    /**
     * The type and captcha verification are passed unchanged to doSendCode1 on the default
     * Retrofit instance.
     */
    @Override
    public Observable<BaseResponse> doSendSMSCode(int type,String captchaVerification) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doSendCode1(authorization,type,captchaVerification);
    }

    @Override
    public Observable<BaseResponse> doLogout(String smsCode) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doLogout(authorization,smsCode);
    }

    @Override
    public void onDestroy() {

    }
}

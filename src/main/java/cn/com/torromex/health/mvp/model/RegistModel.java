/*
 * Sends a registration code and registers a phone number with a code and PIN, both through the
 * default client; neither request attaches a stored authorization value.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.IRegistContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;

import io.reactivex.Observable;

public class RegistModel implements IRegistContract.IRegistModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<BaseResponse> doSendCode(String phone, String captcha, int type) {
        // The Api method takes type before captcha, so the caller's arguments are passed in a
        // different order here.
        return RetrofitUtils.getRetrofit().create(Api.class).doSendCode(phone,type,captcha);
    }

    @Override
    public Observable<LoginResponse> doRegist(String phone, String code, String pin) {
        return RetrofitUtils.getRetrofit().create(Api.class).doRegist(phone,code,pin);
    }
}

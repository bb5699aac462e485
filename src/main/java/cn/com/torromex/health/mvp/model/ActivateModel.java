/*
 * Turns activation-screen requests into calls on the Retrofit Api proxy: one sends a verification
 * code and the other submits the activation. Each returns its Observable without subscribing.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ActiveResponse;
import cn.com.torromex.health.mvp.contract.IActivateContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;

import io.reactivex.Observable;

public class ActivateModel implements IActivateContract.IActivateModel {
    /**
     * The contract takes phone, captcha, showType, but Api.doSendCode expects phone, showType,
     * captcha, so the last two are swapped here.
     */
    @Override
    public Observable<BaseResponse> doSendCode(String phone, String captcha, int showType) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doSendCode(phone, showType, captcha);
    }

    @Override
    public Observable<ActiveResponse> doActivate(String name, String phone, String code, String pwd) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doActive(name, phone, code, pwd);
    }

    @Override
    public void onDestroy() {

    }
}

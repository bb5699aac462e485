/*
 * Handles changing the phone number: sending an SMS code, checking the new number, and submitting
 * the number with its code. All three go through the default Retrofit instance.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.mvp.contract.IChangePhoneContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class ChangePhoneModel implements IChangePhoneContract.IChangePhoneModel {
    @Override
    public Observable<BaseResponse> doSendSMSCode(String phone,int showType, String captcha) {
        // With showType 5, the code is sent through doSendCode1 with the stored token and phone is
        // not sent; any other value sends it to the given phone without a token.
        if(showType == 5){
            String token = SPUtil.get("AUTHORIZATION", String.class);
            Api api = RetrofitUtils.getRetrofit().create(Api.class);
            return api.doSendCode1(token,showType, captcha);
        }else {
            Api api = RetrofitUtils.getRetrofit().create(Api.class);
            return api.doSendCode(phone,showType, captcha);
        }

    }

    @Override
    public Observable<BaseResponse> doCheckPhone(String phone) {
        // doCheckPhone and doChangePhone both send the stored token ahead of their arguments.
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doCheckPhone(token,phone);
    }

    @Override
    public Observable<BaseResponse> doChangePhone(String phone, String code) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doChangePhone(token,phone,code);
    }

    @Override
    public void onDestroy() {

    }
}

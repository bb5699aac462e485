/*
 * Wraps the three steps of a password reset by phone: send a code, check it, then reset the
 * password. The caller's requestId ties the steps together. No token or stored value is read, and
 * every call goes through getRetrofit().
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CodeResponse;
import cn.com.torromex.health.mvp.contract.IForgetPwdContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ForgetPwdModel implements IForgetPwdContract.IForgetPwdModel {

    @Override
    public Observable<BaseResponse> doSendCode(String phoneNumber, int codeType, String requestId) {
        return RetrofitUtils.getRetrofit().create(Api.class).doSendCode(phoneNumber, codeType, requestId);
    }

    @Override
    public Observable<CodeResponse> doCheckCode(String phoneNumber, String requestId, String code) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phoneNumber);
        params.put("key", requestId);
        params.put("code", code);
        // This body is built with org.json rather than fastjson. requestId travels under the key
        // "key", e.g. {"phoneNumber":"p","key":"r1","code":"123456"}.
        RequestBody requestBody = RequestBody.create(new JSONObject(params).toString(), MediaType.parse("application/json"));
        return RetrofitUtils.getRetrofit().create(Api.class).doCheckCode(requestBody);
    }

    @Override
    public Observable<BaseResponse> doResetPwd(String phoneNumber, String requestId, String password) {
        return RetrofitUtils.getRetrofit().create(Api.class).doResetPwd(phoneNumber, requestId, password);
    }

    @Override
    public void onDestroy() {

    }
}

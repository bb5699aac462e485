/*
 * Wraps the pin-related server calls behind the contract its presenter uses. getProtocol goes
 * through the default Retrofit instance with only a busType. The other three calls read the stored
 * "USERORG" object and "AUTHORIZATION" string from SPUtil at the moment they are called. They send
 * these to the Config.QRDOMAIN Retrofit instance, and the authorize and check calls send them as a
 * JSON body. No fields are kept, so calls can come in any order and onDestroy has nothing to
 * release.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IScanPinFreeContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 二维码扫码功能
 */
public class ScanPinFreeModel implements IScanPinFreeContract.IScanPinFreeModel {

    //获取小签服务协议
    @Override
    public Observable<ProtocolResponse> getProtocol(int busType) {
        // Unlike the other calls in this class, this uses RetrofitUtils.getRetrofit() and sends no
        // authorization token.
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(busType);
    }

    //获取小签授权设置
    @Override
    public Observable<OrgConfigResponse> getOrgConfig() {
        // The org and token are read when the method runs, not when the returned Observable is
        // subscribed, so a later change to the stored values does not reach an Observable already
        // built.
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getOrgConfig(authorization, orgId);
    }

    //小签授权
    @Override
    public Observable<BaseResponse> doPinAuthorize(String pin, int isActive, int pinValid, String valids) {
        //获取orgId
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        // If SPUtil.get yields null for "USERORG", this getId() throws straight to the caller
        // instead of surfacing as an Observable error.
        String orgId = userOrg.getId();
        //构建json请求参数
        Map<String, Object> value = new HashMap<>();
        // The map becomes a JSON object such as
        // {"orgId":..,"pin":..,"active":1,"authDays":30,"authContent":..}; HashMap gives no key
        // order, and JSON does not need one.
        value.put("orgId", orgId);
        value.put("pin", pin);//小签
        value.put("active", isActive);//0停用 1启用
        value.put("authDays", pinValid);//有效天数
        value.put("authContent", valids);
        //创建requestbody即请求体
        RequestBody requestBody = RequestBody.create(JSON.toJSON(value).toString(), MediaType.parse("application/json"));
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        // The body above is JSON text from fastjson with media type application/json and no
        // charset, so OkHttp encodes it as UTF-8.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doPinAuthorize(authorization, requestBody);
    }

    /**
     * Same request as the overload above but with no "authDays" key at all, so the body carries
     * only orgId, pin, active and authContent.
     */
    @Override
    public Observable<BaseResponse> doPinAuthorize(String pin, int isActive, String valids) {
        //获取orgId
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        //构建json请求参数
        Map<String, Object> value = new HashMap<>();
        value.put("orgId", orgId);
        value.put("pin", pin);//小签
        value.put("active", isActive);//0停用 1启用
        value.put("authContent", valids);
        //创建requestbody即请求体
        RequestBody requestBody = RequestBody.create(JSON.toJSON(value).toString(), MediaType.parse("application/json"));
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doPinAuthorize(authorization, requestBody);
    }

    /**
     * Sends orgId and pin as a JSON body with the stored token; the reply is only a BaseResponse.
     */
    @Override
    public Observable<BaseResponse> doCheckPin(String pin) {
        //获取orgId
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        //构建json请求参数
        Map<String, Object> value = new HashMap<>();
        value.put("orgId", orgId);
        value.put("pin", pin);
        //创建requestbody即请求体
        RequestBody requestBody = RequestBody.create(JSON.toJSON(value).toString(), MediaType.parse("application/json"));
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCheckPin(authorization, requestBody);
    }

    @Override
    public void onDestroy() {
    }
}

/*
 * Supplies two server calls for sign management, both on the Config.QRDOMAIN Retrofit instance.
 * Each reads the token and org from SPUtil when the method is called. getAutoSignInfo passes orgId
 * as a plain argument, while getFreeStatus wraps it in a one-key JSON body.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ISignManageContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 自动签名包括小签
 **/
public class SignManageModel implements ISignManageContract.ISignManageModel {

    @Override
    public Observable<AutoSignResponse> getAutoSignInfo() {
        //获取orgId
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        // Throws at call time if SPUtil.get yields null for "USERORG".
        String orgId = userOrg.getId();
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getAutoSignInfo(authorization, orgId);
    }

    /**
     * @des 获取小签状态
     */
    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        //获取orgId
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        //构建json请求参数
        Map<String, Object> value = new HashMap<>();
        // The body is just {"orgId":"..."}; it goes to the Api method named getPinSaveStatus,
        // whose result is typed PinFreeStatusResponse.
        value.put("orgId", orgId);
        //创建requestbody即请求体
        RequestBody requestBody = RequestBody.create(JSON.toJSON(value).toString(), MediaType.parse("application/json"));
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(authorization, requestBody);
    }

    /**
     * Nothing to release: the class keeps no fields or subscriptions.
     */
    @Override
    public void onDestroy() {
    }
}

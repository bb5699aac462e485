/*
 * Manages PIN-free authorization in four calls: reading its status, setting it with a PIN, an
 * active flag, a day count and content, checking a PIN, and fetching a protocol by status. The
 * first three build a fastjson JSON body that holds the stored organization's id. They post it
 * with the stored AUTHORIZATION token to the Config.QRDOMAIN instance. getProtocol sends neither a
 * token nor an organization and uses the default instance.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPinFreeContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PinFreeModel implements IPinFreeContract.IPinFreeModel{

    @Override
    public void onDestroy() {

    }

    /**
     * Posts a body that holds only orgId, for example {"orgId":"7"}.
     */
    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        Map<Object, Object> params = new HashMap<>();
        params.put("orgId",orgId);

        RequestBody requestBody = RequestBody.create(JSON.toJSON(params).toString(),MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);

        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(token,requestBody);
    }

    /**
     * The two ints are sent as JSON strings, not numbers. status1 = 1 and Limit = 30 give
     * "active":"1" and "authDays":"30", next to orgId, pin and authContent.
     */
    @Override
    public Observable<BaseResponse> doPinAuthorize(String pin,int status1,int Limit,String check) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        Map<Object, Object> params = new HashMap<>();
        params.put("orgId",orgId);
        params.put("pin",pin);
        params.put("active", String.valueOf(status1));
        params.put("authDays", String.valueOf(Limit));
        params.put("authContent",check);
        RequestBody requestBody = RequestBody.create(JSON.toJSON(params).toString(),MediaType.parse("application/json"));

        String token = SPUtil.get("AUTHORIZATION", String.class);

        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doPinAuthorize(token,requestBody);
    }

    /**
     * Any PIN check happens on the server; nothing is compared locally.
     */
    @Override
    public Observable<BaseResponse> doCheckPin(String pin) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        Map<Object, Object> params = new HashMap<>();
        params.put("orgId",orgId);
        params.put("pin",pin);
        RequestBody requestBody = RequestBody.create(JSON.toJSON(params).toString(),MediaType.parse("application/json"));

        String token = SPUtil.get("AUTHORIZATION", String.class);

        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCheckPin(token,requestBody);
    }

    /**
     * Unlike the other calls here, this one reads neither AUTHORIZATION nor USERORG, so it can run
     * before either is stored.
     */
    @Override
    public Observable<ProtocolResponse> getProtocol(int status) {
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(status);
    }
}

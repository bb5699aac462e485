/*
 * Fetches only the PIN-free status. It posts the stored organization's id as a JSON body, with the
 * stored AUTHORIZATION token, to the Config.QRDOMAIN Retrofit instance.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPinContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PinModel implements IPinContract.IPinModel{

    @Override
    public void onDestroy() {

    }

    /**
     * Builds the same {"orgId": id} body and calls the same getPinSaveStatus endpoint as
     * PinFreeModel.getFreeStatus, so a change to that request belongs in both places.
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
}

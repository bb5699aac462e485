/*
 * Supplies the requests for listing certificates, listing CAs and checking a PIN, each returned as
 * a Retrofit Observable from a fresh Api proxy. Every method reads the AUTHORIZATION token from
 * SPUtil when it is called. Where a method needs the organisation id, it reads that from the
 * stored USERORG entry at the same moment. The request itself is sent only when a caller
 * subscribes. The class keeps no state, so its methods can be called in any order.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IDunCertApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DunCertApplyModel implements IDunCertApplyContract.IDunCertApplyModel {
    /**
     * No fields or subscriptions are held, so there is nothing to release.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<CertResponse> getCloudCert() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // getId() is called directly on the stored USERORG entry, so an organisation must have
        // been saved under that key before this runs.
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getCertListByAppId(token, "1", merchantId, "");
    }

    @Override
    public Observable<CAResponse> getCAList() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The CA list is keyed by the organisation id, the same USERORG id that the other methods
        // send as merchantId or orgId.
        String caId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        return RetrofitUtils.getRetrofit().create(Api.class).getCAList(token, caId);
    }

    @Override
    public Observable<BaseResponse> doCheckPin(String pin) {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String,String> param=new HashMap<>();
        param.put("orgId",merchantId);
        param.put("pin",pin);
        // Produces a one-object JSON body, e.g. {"orgId":"42","pin":"123456"}; HashMap fixes no
        // key order, and the JSON object does not depend on one.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(param).toString(),MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCheckPin(token, requestBody);
    }
}

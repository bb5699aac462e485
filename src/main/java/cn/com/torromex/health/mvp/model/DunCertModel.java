/*
 * Wraps the certificate requests as Retrofit Observables: listing by qressn, reading PIN-free
 * status, update, revoke, PIN check, confirmation and agreement updates. Each method reads the
 * AUTHORIZATION token from SPUtil when it is called, not when the Observable is subscribed. A
 * token changed between those two moments is therefore not picked up. Most calls go through the
 * Retrofit built for Config.QRDOMAIN; doUpdateAgree alone uses the default getRetrofit() instance.
 * No state is kept between calls.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IDunCertContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DunCertModel implements IDunCertContract.IDunCertModel {
    @Override
    public Observable<CertResponse> getCert(String qressn) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // getId() is called directly on the stored USERORG entry, so an organisation must have
        // been saved under that key before this runs.
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getDunCertList(token, "1", merchantId, qressn);
    }

    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> param = new HashMap<>();
        param.put("orgId", merchantId);
        // The map is serialised to a one-field JSON object, e.g. orgId 42 gives {"orgId":"42"},
        // and sent as application/json.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(param).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(token, requestBody);
    }

    @Override
    public Observable<ApplyCertResponse> doUpdateCert(String certId, String dunUsername, String validity) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Arguments are positional: the Api method takes dunUsername and validity before certId,
        // the reverse of this method's parameter order.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doUpdateDunCert(token, dunUsername, validity, certId);
    }

    @Override
    public Observable<BaseResponse> doRevokeCert(String certId, String reason) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doRevokeDunCert(token, certId, reason);
    }

    @Override
    public Observable<BaseResponse> doCheckPin(String pin) {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> param = new HashMap<>();
        param.put("orgId", merchantId);
        param.put("pin", pin);
        // With orgId 42 and pin 123456 the body is {"orgId":"42","pin":"123456"}; HashMap gives no
        // fixed key order, and the JSON object does not depend on one.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(param).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCheckPin(token, requestBody);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<BaseResponse> doCertOk(String certId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Only the token and certId are sent; no organisation id is read for this call.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCertOk(token, certId);
    }

    @Override
    public Observable<BaseResponse> doUpdateAgree(String certId, String updateType, String remark) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Unlike the other calls here, this request goes through getRetrofit() rather than the
        // Config.QRDOMAIN instance.
        return RetrofitUtils.getRetrofit().create(Api.class).doUpdateAgree(token, certId, updateType, remark);
    }
}

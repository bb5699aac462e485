/*
 * Issues the requests for applying for a certificate, confirming it, reading PIN-free status and
 * updating agreement. Each one is returned as a Retrofit Observable that sends nothing until
 * subscribed. The token and organisation id are read from SPUtil at call time. Three calls use the
 * Config.QRDOMAIN Retrofit; doUpdateAgree uses the default one.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IDunCertStateContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DunCertStateModel implements IDunCertStateContract.IDunCertStateModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<ApplyCertResponse> doApplyCert(String certId, String pin, String updateMails, String oldpin, String userName, String idNumber) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // Callers supply six values, and this method adds the token and the USERORG id. The id
        // goes second, right after certId, in the Api call's positional argument list.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doApplyDunCert(token, certId, merchantId, pin, updateMails, oldpin, userName, idNumber);
    }

    @Override
    public Observable<BaseResponse> doCertOk(String certId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Only the token and certId are sent; no organisation id is read for this call.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCertOk(token, certId);
    }

    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> param = new HashMap<>();
        param.put("orgId", merchantId);
        // The body is the JSON object {"orgId":"<id>"}, the same shape DunCertModel and
        // DunScanCertModel build for this endpoint.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(param).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(token, requestBody);
    }

    @Override
    public Observable<BaseResponse> doUpdateAgree(String certId, String updateType, String remark) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Goes through getRetrofit(), not the Config.QRDOMAIN instance used by the other three
        // methods.
        return RetrofitUtils.getRetrofit().create(Api.class).doUpdateAgree(token, certId, updateType, remark);
    }
}

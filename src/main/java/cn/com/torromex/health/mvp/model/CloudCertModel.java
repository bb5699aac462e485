/*
 * Manages the organisation's cloud certificate: listing it, renewing, revoking, checking a PIN and
 * recording agreement to a protocol. Listing and PIN checking go to Config.QRDOMAIN, while
 * renewing, revoking and the agreement update use the default Retrofit instance. Every call sends
 * the stored AUTHORIZATION token, and all except doUpdateAgree also read the USERORG id.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ICloudCertContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CloudCertModel implements ICloudCertContract.ICloudCertModel {
    @Override
    public Observable<CertResponse> getCert() {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // The app id is fixed at "1" and no name filter text is supplied.
        return api.getCertListByAppId(token,"1", authId,"");
    }

    @Override
    public Observable<ApplyCertResponse> doUpdateCert(String certId, String validity) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // Argument order is token, certId, validity, organisation id; doRevokeCert puts the
        // organisation id before reason instead.
        return api.doUpdateCert(token,certId,validity,authId);
    }

    @Override
    public Observable<BaseResponse> doRevokeCert(String certId,String reason) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doRevokeCert(token,certId,authId,reason);
    }

    @Override
    public Observable<BaseResponse> doCheckPin(String certSn) {
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // The PIN is sent as a JSON body rather than as separate fields: fastjson serialises the
        // map {orgId: USERORG id, pin: certSn}, and it is sent with media type application/json.
        Map<String,Object> map = new HashMap<>();
        map.put("orgId",authId);
        map.put("pin",certSn);
        RequestBody requestBody = RequestBody.create(JSON.toJSON(map).toString(),MediaType.parse("application/json"));
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.doCheckPin(token,requestBody);
    }

    @Override
    public Observable<BaseResponse> doUpdateAgree(String certId,String protocolId,String protocol) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // The token is read at call time; certId, protocolId and protocol follow unchanged.
        return api.doUpdateAgree(SPUtil.get("AUTHORIZATION", String.class),certId,
                protocolId,protocol);
    }

    @Override
    public void onDestroy() {

    }

}

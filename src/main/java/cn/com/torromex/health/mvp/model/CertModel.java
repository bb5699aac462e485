/*
 * Backs the certificate screen with four server calls: list certificates, renew one, revoke one
 * and check a PIN. Each method reads the authorization token from SPUtil, and most also read the
 * stored organization. Each then builds an Api and returns the request unsent as an Observable for
 * the presenter to subscribe to. The list, renew and revoke calls use the default Retrofit
 * instance with plain arguments. The PIN check posts a JSON body to the Config.QRDOMAIN host
 * instead.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ICertContract;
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
 * 描述：证书管理Model
 */
public class CertModel implements ICertContract.ICertModel {

    @Override
    public Observable<CertResponse> getCert() {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // The fixed "1" and the org id are passed as given; the certificate list is scoped to the
        // stored organization.
        return api.getCertList(token,"1",userOrg.getId());
    }

    @Override
    public Observable<ApplyCertResponse> doUpdateCert(String certId, String validity) {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // Argument order differs from doRevokeCert: here the org id comes last, after
        // validity.
        return api.doUpdateCert(token,certId,validity,userOrg.getId());
    }

    @Override
    public Observable<BaseResponse> doRevokeCert(String certNumber, String revokeReason) {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // The org id goes third here, between the certificate number and the reason, so the order
        // must match the Api signature.
        return api.doRevokeCert(token,certNumber,userOrg.getId(),revokeReason);
    }

    @Override
    public Observable<BaseResponse> doCheckPin(String pinCode) {
        // The org id is read before the token because it goes into the request body, not into a
        // separate argument.
        String orgId=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class).getId();
        Map<String,String> map=new HashMap<>();
        map.put("orgId",orgId);
        map.put("pin",pinCode);
        // The map becomes a JSON object with exactly two keys, orgId and pin, sent as
        // application/json; for example pin "123456" gives {"orgId":"<id>","pin":"123456"}, with
        // key order left to the HashMap.
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/json"),
                JSON.toJSON(map).toString());
        String token=SPUtil.get("AUTHORIZATION",String.class);
        // Unlike the other calls in this class, the PIN check goes to the Config.QRDOMAIN host
        // through getNewRetrofit.
        Api api= RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.doCheckPin(token,requestBody);
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Builds the requests behind the fingerprint flow: certificate lists, a nonce, registering
 * fingerprint data with a PKCS#7 signature, a PIN check and a protocol text. Each method reads its
 * stored values, the token under "AUTHORIZATION" and often the organisation under "USERORG", when
 * it is called, and returns the Api Observable without subscribing to it. Certificate and PIN
 * calls use the Retrofit built for Config.QRDOMAIN, and the rest use getRetrofit().
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IFingerContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FingerModel implements IFingerContract.IFingerModel {

    /**
     * 获取证书列表
     */
    @Override
    public Observable<CertResponse> getCert() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // A user organisation must already be stored under "USERORG"; if that lookup returns null,
        // getId throws before any request is built.
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // Passes "1" and an empty string as the last argument, where the appId overload calls
        // getDunCertList with the caller's appId instead.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getCertListByAppId(token, "1", orgId, "");
    }

    /**
     * 按应用获取证书列表
     */
    @Override
    public Observable<CertResponse> getCert(String appId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getDunCertList(token, "1", orgId, appId);
    }

    @Override
    public Observable<StringResponse> getNonce() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Sends the identifier from DeviceUtil along with the token; no organisation is read here.
        return RetrofitUtils.getRetrofit().create(Api.class).getNonce(token, DeviceUtil.getDeviceID());
    }

    @Override
    public Observable<BooleanResponse> enableFinger(String fingerData, String pkcs7Sign, String uniqueId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).enableFinger(token, fingerData, pkcs7Sign, "1", uniqueId);
    }

    @Override
    public Observable<BaseResponse> doCheckPin(String pin) {
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("orgId", orgId);
        hashMap.put("pin", pin);
        // fastjson turns the two-entry map into a JSON object such as {"orgId":"o1","pin":"1234"},
        // and it is posted as an application/json body.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(hashMap).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCheckPin(token, requestBody);
    }

    /**
     * 协议接口
     * @param fkType  协议类型
     */
    @Override
    public Observable<ProtocolResponse> getProtocol(final int fkType) {
        // Reads nothing from storage and sends no token, so unlike the other methods it has no
        // stored-state precondition.
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(fkType);
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Changes a certificate PIN and queries certificate data by serial number and type, both through
 * the Retrofit instance built for Config.QRDOMAIN. Each call reads the stored AUTHORIZATION token
 * and the id of the stored USERORG entry when it is called, so both must be saved before use.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPinChangeContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PinChangeModel implements IPinChangeContract.IPinChangeModel{
    /**
     * Sends a JSON body rather than separate fields. orgId, pin and oldPin are collected in a map
     * and turned into a JSON object, giving for example
     * {"orgId":"7","pin":"1234","oldPin":"0000"}. Key order is not fixed, because a HashMap backs
     * the object.
     */
    @Override
    public Observable<BaseResponse> doChangePin(String pin,String oldPin) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        Map<Object, Object> params = new HashMap<>();
        params.put("orgId",orgId);
        params.put("pin",pin);
        params.put("oldPin",oldPin);
        JSONObject object = new JSONObject(params);
        RequestBody requestBody = RequestBody.create(object.toString(),MediaType.parse("application/json"));
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doChangeCertPin(token,requestBody);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Unlike doChangePin, this sends certSn, the org id and certType as separate arguments instead
     * of a JSON body.
     */
    @Override
    public Observable<CertUNResponse> getCertUN(String certSn,String certType) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryCertUNL(token,certSn,orgId,certType);
    }
}

/*
 * Serves PIN reset and certificate reissue: it sends and validates an SMS code, resets the PIN
 * with that code, fetches certificates by ID card, reissues one, confirms it and posts agreement
 * data with a signature. Every method reads the stored AUTHORIZATION token when it is called. All
 * of them except doUpdateAgree use the Config.QRDOMAIN Retrofit instance. The three JSON-body
 * methods share the mMediaType field, which onDestroy clears.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPinResetContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PinResetModel implements IPinResetContract.IPinResetModel{
    /**
     * doSendCode, doValidateCode and doResetPin read this field when they are called. Once
     * onDestroy sets it to null, those methods pass a null media type to RequestBody.create, so
     * the body carries no JSON content type.
     */
    MediaType mMediaType = MediaType.parse("application/json");
    @Override
    public void onDestroy() {
        mMediaType = null;
    }

    @Override
    public Observable<BaseResponse> doUpdateAgree(String agree, String signData, String signature) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doUpdateAgree(token,agree,signData,signature);
    }

    /**
     * type arrives as a String and is sent as a JSON string, for example
     * {"type":"2","captchaVerification":"..."}.
     */
    @Override
    public Observable<BaseResponse> doSendCode(String type,String captchaVerification) {
        Map<Object, Object> params = new HashMap<>();
        params.put("type",type);
        params.put("captchaVerification",captchaVerification);
        RequestBody requestBody = RequestBody.create(new JSONObject(params).toString(),mMediaType);

        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doSendCode2(token,requestBody);
    }

    @Override
    public Observable<BaseResponse> doValidateCode(String smsCode) {
        Map<Object, Object> params = new HashMap<>();
        params.put("smsCode",smsCode);
        RequestBody requestBody = RequestBody.create(new JSONObject(params).toString(),mMediaType);

        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doValidateCode(token,requestBody);
    }

    /**
     * Unlike doSendCode and doValidateCode, this adds the stored organization's id, so a USERORG
     * entry must exist. The smsCode is sent again here, next to the new pin.
     */
    @Override
    public Observable<BaseResponse> doResetPin(String pin,String smsCode) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();

        Map<Object, Object> params = new HashMap<>();
        params.put("orgId",orgId);
        params.put("pin",pin);
        params.put("smsCode",smsCode);
        RequestBody requestBody = RequestBody.create(new JSONObject(params).toString(),mMediaType);

        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doResetCertPin(token,requestBody);
    }

    /**
     * Passes a fixed "1" between the token and the ID card on every lookup.
     */
    @Override
    public Observable<CertResponse> getCert(String idCard) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getDunCertList(token,"1",idCard);

    }

    /**
     * Takes orgCode from the caller instead of reading USERORG.
     */
    @Override
    public Observable<ApplyCertResponse> doReissueCert(String certSn ,String orgCode) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doReissueDunCert(token,certSn,orgCode);
    }

    @Override
    public Observable<BaseResponse> doCertOk(String certSn) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCertOk(token,certSn);

    }
}

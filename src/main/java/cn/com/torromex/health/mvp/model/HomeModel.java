/*
 * Provides the home screen's requests: organisation settings, user and base info, the PIN-free
 * status, organisation and certificate lookups, and analysis and checking of scanned QR codes.
 * Every method reads the token stored under "AUTHORIZATION" at call time. Those that need the
 * current organisation also read "USERORG" and throw if that lookup returns null. QR analysis and
 * checks, the PIN-free status and the org config go to the Retrofit for Config.QRDOMAIN, with
 * fastjson bodies built from small string maps. The others use getRetrofit() with plain
 * parameters. No state is kept between calls.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IHomeContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HomeModel implements IHomeContract.IHomeModel {

    @Override
    public Observable<OrgConfigResponse> getOrgConfig() {
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getOrgConfig(token, orgId);
    }

    @Override
    public Observable<UserResponse> getUserInfo() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getUserInfo(token);
    }

    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("orgId", orgId);
        // The body holds only the organisation id, e.g. {"orgId":"o1"};
        // HospitalModel.getFreeStatus builds the same request.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(hashMap).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(token, requestBody);
    }

    @Override
    public Observable<BaseResponse> doVerifyQR(String qrCodeId, String pin, String orgId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // orgId comes from the caller rather than from storage and is sent as its own parameter,
        // not inside a JSON body.
        return RetrofitUtils.getRetrofit().create(Api.class).doVerifyQR(token, qrCodeId, pin, orgId);
    }

    /**
     * 电子证照二维码解析
     */
    @Override
    public Observable<AnalysisResponse> doQrCodeAnalysis(String uniqueId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        Map<String, String> hashMap = new HashMap<>();
        // The caller's uniqueId goes under the key "qrCodeUid"; unlike the check calls, no
        // organisation or PIN is included.
        hashMap.put("qrCodeUid", uniqueId);
        RequestBody requestBody = RequestBody.create(JSON.toJSON(hashMap).toString(), MediaType.parse("application/json"));
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQrCodeAnalysis(token, requestBody);
    }

    /**
     * 电子证照二维码校验
     */
    @Override
    public Observable<BaseResponse> doQrCodeCheck(String pin, String uniqueId) {
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("qrCodeUid", uniqueId);
        hashMap.put("pin", pin);
        hashMap.put("orgId", orgId);
        // Sends qrCodeUid, pin and the stored orgId; doQrCodeCiCheck builds this same body with a
        // ciId added.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(hashMap).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQrCodeCheck(token, requestBody);
    }

    @Override
    public Observable<BaseResponse> doQrCodeCiCheck(String pin, String uniqueId, String ciId) {
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("qrCodeUid", uniqueId);
        hashMap.put("pin", pin);
        hashMap.put("orgId", orgId);
        hashMap.put("ciId", ciId);
        // Four entries, e.g. {"qrCodeUid":"u1","pin":"1234","orgId":"o1","ciId":"c1"}, posted to
        // the same host as doQrCodeCheck.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(hashMap).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQrCodeCiCheck(token, requestBody);
    }

    @Override
    public Observable<ElectBaseInfoResponse> getElectBaseInfo() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getElectBaseInfo(token);
    }

    /**
     * 组织列表
     */
    @Override
    public Observable<UserOrgResponse> getUserOrg() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Reads the token from storage, whereas HospitalModel.getUserOrg takes it as an argument.
        return RetrofitUtils.getRetrofit().create(Api.class).getUserOrg(token);
    }

    @Override
    public Observable<UserOrgCiResponse> getCertCi(String ciId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getCertCi(token, ciId);
    }


    @Override
    public void onDestroy() {

    }
}

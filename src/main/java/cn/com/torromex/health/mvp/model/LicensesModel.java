/*
 * Lists the user's licences, revokes one and checks a PIN. It reads the stored token, and for
 * revoke and the PIN check also the stored "USERORG", at call time. The PIN check posts a JSON
 * body to the Retrofit for Config.QRDOMAIN, the same request FingerModel.doCheckPin builds.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LicensesResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ILicensesContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LicensesModel implements ILicensesContract.ILicensesModel {

    /**
     * 获取证照列表
     */
    @Override
    public Observable<LicensesResponse> getLicenses() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getLicenses(token);
    }

    @Override
    public Observable<BaseResponse> revokeLicenses(String token, String orgId) {
        String token_the = SPUtil.get("AUTHORIZATION", String.class);
        String userOrgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        return RetrofitUtils.getRetrofit().create(Api.class).doRevokeLicenses(token_the, token, userOrgId, orgId);
    }

    @Override
    public Observable<BaseResponse> doCheckPin(String pin) {
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("orgId", orgId);
        hashMap.put("pin", pin);
        // The body is e.g. {"orgId":"o1","pin":"1234"}, sent as application/json.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(hashMap).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCheckPin(token, requestBody);
    }

    @Override
    public void onDestroy() {

    }
}

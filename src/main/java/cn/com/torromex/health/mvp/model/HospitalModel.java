/*
 * Supplies the hospital screen with the PIN-free save status, the user's organisation list and a
 * certificate's details. getFreeStatus needs a stored "USERORG" entry and posts {"orgId":...} to
 * the Retrofit for Config.QRDOMAIN. The other two calls go through getRetrofit().
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IHospitalContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HospitalModel implements IHospitalContract.IHospitalModel {

    /**
     * 免密保存状态接口
     */
    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("orgId", orgId);
        RequestBody requestBody = RequestBody.create(JSON.toJSON(hashMap).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(token, requestBody);
    }

    /**
     * 获取用户机构
     */
    @Override
    public Observable<UserOrgResponse> getUserOrg(String token) {
        // Uses the token passed in rather than the value stored under "AUTHORIZATION", so the
        // caller decides which token is sent.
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

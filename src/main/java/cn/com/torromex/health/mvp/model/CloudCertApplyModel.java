/*
 * Fetches the list of certificate authorities for the stored organisation through the default
 * Retrofit instance, sending the AUTHORIZATION token and the USERORG id.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ICloudCertApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class CloudCertApplyModel implements ICloudCertApplyContract.ICloudCertApplyModel {
    @Override
    public Observable<CAResponse> getCAList() {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        // Requires a stored USERORG entry, since getId is called on it directly.
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.getCAList(token,authId);
    }

    @Override
    public void onDestroy() {

    }
}

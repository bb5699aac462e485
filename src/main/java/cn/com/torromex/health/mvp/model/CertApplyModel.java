/*
 * Fetches the certificate-authority list for the signed-in organization. getCAList reads the saved
 * authorization token and the stored organization object from SPUtil, builds an Api from the
 * default Retrofit instance and returns the pending request as an Observable.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ICertApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

/**
 * 描述：证书申请
 */
public class CertApplyModel implements ICertApplyContract.ICertApplyModel {

    @Override
    public Observable<CAResponse> getCAList() {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // The organization must already be saved under USERORG, because getId is called on it
        // directly.
        return api.getCAList(token,userOrg.getId());
    }

    @Override
    public void onDestroy() {

    }
}

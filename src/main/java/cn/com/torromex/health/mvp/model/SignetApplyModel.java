/*
 * Two sign-image calls on the default Retrofit instance: createSysSign sends only the stored
 * token, and applySign sends the three given values with the token and the stored org's id.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CreateImgResponse;
import cn.com.torromex.health.http.response.SignetApplyResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ISignetApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

/**
 * 签名申请
 **/
public class SignetApplyModel implements ISignetApplyContract.ISignetApplyModel {

    @Override
    public Observable<CreateImgResponse> createSysSign() {
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        // No org id is sent here, unlike applySign.
        return RetrofitUtils.getRetrofit().create(Api.class).doCreateSign(authorization);
    }

    @Override
    public Observable<SignetApplyResponse> applySign(String qfmc, String qfbz, String qffd) {
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        //获取orgId
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        // qfmc, qfbz and qffd are forwarded unchanged and in this order, ahead of orgId, so the
        // order must match the Api method's parameters.
        return RetrofitUtils.getRetrofit().create(Api.class).doApplySign(authorization, qfmc, qfbz, qffd, orgId);
    }

    @Override
    public void onDestroy() {
    }
}

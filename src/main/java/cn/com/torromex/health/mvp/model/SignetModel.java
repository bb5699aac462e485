/*
 * Lists signs, deletes one, and sets one as default on the default Retrofit instance, each with
 * the token read from SPUtil. The two calls that change a single sign also send its qfid and the
 * stored org's id. No state is kept between calls.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.SignetResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ISignetContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

/**
 * 签名列表
 **/
public class SignetModel implements ISignetContract.ISignetModel {

    @Override
    public Observable<BaseResponse> cancelSign(String qfid) {
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        // Reading "USERORG" needs a stored org; a null result makes getId() throw before any
        // request is built.
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        return RetrofitUtils.getRetrofit().create(Api.class).doDelSign(authorization, qfid, orgId);
    }

    @Override
    public Observable<SignetResponse> getSign() {
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        // The list query sends only the token, with no org id.
        return RetrofitUtils.getRetrofit().create(Api.class).getSignList(authorization);
    }

    @Override
    public Observable<BaseResponse> setDefaultSign(String qfid) {
        //获取authorization
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        return RetrofitUtils.getRetrofit().create(Api.class).doSetDefaultSign(authorization, qfid, orgId);
    }

    @Override
    public void onDestroy() {
    }
}

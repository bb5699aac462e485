/*
 * Fetches the grantee data for the stored organisation from the Config.QRDOMAIN service. Both the
 * organisation id and the AUTHORIZATION token are read from SPUtil.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.GranteeResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IAuthAddContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class AuthAddModel implements IAuthAddContract.IAuthAddModel {
    @Override
    public Observable<GranteeResponse> getGrantee() {
        // A USERORG entry must be stored: getId is called straight on what SPUtil returns, before
        // any request is built.
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.getGrantee(token,authId);
    }

    @Override
    public void onDestroy() {

    }
}

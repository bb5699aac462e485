/*
 * Supplies the main screen's three server queries: organization configuration, user info and sign
 * counts. Each reads the stored AUTHORIZATION token when it is called. The organization
 * configuration and sign-count calls also need a stored USERORG entry, whose id they send. Those
 * two calls go to the Retrofit instance built for Config.QRDOMAIN instead of the default one.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IMainContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class MainModel implements IMainContract.IMainModel {
    @Override
    public Observable<OrgConfigResponse> getOrgConfig() {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        String authorization = SPUtil.get("AUTHORIZATION",String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getOrgConfig(authorization,orgId);
    }

    /**
     * User info needs only the token and uses the default Retrofit instance, so it does not depend
     * on a stored organization.
     */
    @Override
    public Observable<UserResponse> getUserInfo() {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getUserInfo(authorization);
    }

    @Override
    public Observable<SignCountResponse> getSignData() {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);

        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getSignData(authorization,orgId);
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Loads two paged authorisation records for the stored organisation from Config.QRDOMAIN, one
 * through getGrantedRecord and one through getGrantRecord. Both read the same USERORG id and
 * AUTHORIZATION token and differ only in which Api method they call.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AuthResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IAuthContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class AuthModel implements IAuthContract.IAuthModel {
    @Override
    public Observable<AuthResponse> getGrantedRecord(int page, int size) {
        // USERORG must be stored before either call, since getId runs directly on SPUtil's result.
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // page and size go through unchanged, and both methods use the same argument order.
        return api.getGrantedRecord(token,authId,page,size);
    }

    @Override
    public Observable<AuthResponse> getGrantRecord(int page, int size) {
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.getGrantRecord(token,authId,page,size);
    }

    @Override
    public void onDestroy() {

    }
}

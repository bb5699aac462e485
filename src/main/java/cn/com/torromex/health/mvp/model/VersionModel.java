/*
 * Fetches version information from the default Retrofit instance, sending the token stored under
 * "AUTHORIZATION" as read at call time.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.VersionResponse;
import cn.com.torromex.health.mvp.contract.IVersionContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

/**
 * 版本更新
 **/
public class VersionModel implements IVersionContract.IVersionModel {

    @Override
    public Observable<VersionResponse> getVersionInfo() {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doGetVersion(authorization);
    }

    /**
     * Nothing to release, as no fields are kept.
     */
    @Override
    public void onDestroy() {
    }

}

/*
 * Wraps a single request, doLoginOut, that sends only the stored AUTHORIZATION token through the
 * default Retrofit instance; onDestroy has nothing to release.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.mvp.contract.IMineContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class MineModel implements IMineContract.IMineModel{

    @Override
    public void onDestroy(){

    }

    @Override
    public Observable<BaseResponse> doLoginOut() {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doLoginOut(authorization);
    }
}

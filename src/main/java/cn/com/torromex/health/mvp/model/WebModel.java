/*
 * Fetches protocol data on the default Retrofit instance by busType, with or without a file path,
 * and never sends a token or org id.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.mvp.contract.IWebContract;
import cn.com.torromex.http.RetrofitUtils;

import io.reactivex.Observable;

/**
 * 用户协议
 */
public class WebModel implements IWebContract.IWebModel {
    @Override
    public Observable<ProtocolResponse> getProtocol(int busType) {
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(busType);
    }

    @Override
    public Observable<ProtocolResponse> getProtocol(int busType, String filepath) {
        // Same Api method name with an extra filepath argument, passed through unchanged.
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(busType, filepath);
    }

    @Override
    public void onDestroy() {
    }
}

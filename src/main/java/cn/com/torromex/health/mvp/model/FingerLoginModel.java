/*
 * Sends a login request from a name and data string, a fixed type string and the device ID from
 * DeviceUtil, and returns the server's LoginResponse as an Observable. No AUTHORIZATION token is
 * read or sent.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.IFingerLoginContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;

public class FingerLoginModel implements IFingerLoginContract.IFingerLoginModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<LoginResponse> doFingerLogin(String name, String data) {
        return RetrofitUtils.getRetrofit().create(Api.class).doLogin(name, data, "TOUCH_FACE", DeviceUtil.getDeviceID());
    }
}

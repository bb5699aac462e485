/*
 * Sends a login request built from a name, a data string, the fixed type TOUCH_FACE and this
 * device's ID from DeviceUtil. It returns the LoginResponse as an Observable. No AUTHORIZATION
 * token is read or sent.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.mvp.contract.IFaceLoginContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;

public class FaceLoginModel implements IFaceLoginContract.IFaceLoginModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<LoginResponse> doFaceLogin(String name, String data) {
        return RetrofitUtils.getRetrofit().create(Api.class).doLogin(name, data, "TOUCH_FACE", DeviceUtil.getDeviceID());
    }
}

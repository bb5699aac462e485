/*
 * Backs the real-name flow: face-check parameters and result, user info, electronic base info, and
 * setting or sending a PIN. Every method attaches the stored AUTHORIZATION value. The face, user
 * and base-info requests use the default getRetrofit() client, while the two PIN requests use the
 * QRDOMAIN client.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.FaceParamResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IRealNameContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RealNameModel implements IRealNameContract.IRealNameModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<FaceParamResponse> getFaceParam(String name, String cardCode) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getFaceParam(token,name,cardCode);
    }

    @Override
    public Observable<BaseResponse> getFaceResult(String token) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getFaceResult(authorization,token);
    }

    @Override
    public Observable<UserResponse> getUserInfo() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getUserInfo(token);
    }

    @Override
    public Observable<BaseResponse> setPin(String pin) {
        // The PIN travels in a JSON body rather than as its own argument. This one-entry map turns
        // a pin of 1234 into the text {"pin":"1234"}, which is sent as application/json.
        Map<String,String> dataMap = new HashMap<>(1);
        dataMap.put("pin",pin);
        RequestBody body = RequestBody.create(JSON.toJSON(dataMap).toString(),
                MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doSetPin(token,body);
    }

    @Override
    public Observable<BaseResponse> doSendPin() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doSendPin(token);
    }

    @Override
    public Observable<ElectBaseInfoResponse> getElectBaseInfo() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getElectBaseInfo(token);
    }
}

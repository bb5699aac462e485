/*
 * Gathers the calls around enableFace: certificate lists, a PIN check, a nonce, protocol text and
 * the enable request itself. Token-bearing requests read AUTHORIZATION at call time. Certificate
 * and PIN calls go to the Config.QRDOMAIN Retrofit, while enable, nonce and protocol use the
 * default instance. Nothing is stored between calls.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IFaceContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FaceModel implements IFaceContract.IFaceModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<CertResponse> getCert() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // The no-argument overload lists certificates through getCertListByAppId, while the qressn
        // overload below uses getDunCertList; the two reach different endpoints.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getCertListByAppId(token, "1", merchantId, "");
    }


    @Override
    public Observable<CertResponse> getCert(String qressn) {

        String token = SPUtil.get("AUTHORIZATION", String.class);
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getDunCertList(token, "1", merchantId, qressn);

    }

    @Override
    public Observable<BooleanResponse> enableFace(String signCert, String data, String certId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Forwards signCert, data and certId with a fixed type argument to the enableFinger
        // endpoint; no organisation id is sent.
        return RetrofitUtils.getRetrofit().create(Api.class).enableFinger(token, signCert, data, "2", certId);
    }


    @Override
    public Observable<BaseResponse> doCheckPin(String pin) {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> param = new HashMap<>();
        param.put("orgId", merchantId);
        param.put("pin", pin);
        // Same JSON body as the other models' doCheckPin, e.g. {"orgId":"42","pin":"123456"}.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(param).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doCheckPin(token, requestBody);
    }

    @Override
    public Observable<StringResponse> getNonce() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The nonce request carries this device's ID as well as the token.
        return RetrofitUtils.getRetrofit().create(Api.class).getNonce(token, DeviceUtil.getDeviceID());
    }

    @Override
    public Observable<ProtocolResponse> getProtocol(int type) {
        // Sends no token, and type is passed through unchanged.
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(type);
    }
}

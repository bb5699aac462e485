/*
 * Backs the screen that handles an incoming authorisation: it loads a protocol text, the
 * certificate list and the authorisation detail, and it accepts or rejects. The protocol call goes
 * through the default Retrofit instance with no token. All the other calls go to Config.QRDOMAIN
 * with the stored AUTHORIZATION token. Each method returns its Observable unsubscribed, so the
 * presenter decides the order and timing.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IAuthDealContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class AuthDealModel implements IAuthDealContract.IAuthDealModel {
    @Override
    public Observable<ProtocolResponse> getProtocol(int protocol) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doGetProtocol(protocol);
    }

    @Override
    public Observable<CertResponse> getCert(String name) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // The app id is fixed at 1 and is sent as the string "1" after concatenation.
        int appId = 1;
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // name narrows the certificate list; the organisation id comes from the stored USERORG,
        // not from a parameter.
        return api.getDunCertList(token, appId + "", authId, name);
    }

    @Override
    public Observable<AuthDetailResponse> getDetail(String authId) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.getAuthDetail(token,authId);
    }

    @Override
    public Observable<BaseResponse> doAuthAccept(String orgId, String certId, String protocolId, String reason) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // orgId, certId, protocolId and reason all come from the caller; only the token is read
        // here.
        return api.doAuthAccept(token,orgId,certId,protocolId,reason);
    }

    @Override
    public Observable<BaseResponse> doAuthReject(String orgId, String id) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.doAuthReject(token,orgId,id);
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Drives the automatic signing settings: it reads the current state, switches it on through one of
 * two activation calls, queries a certificate by phone and email, and switches it off. Every call
 * except the protocol lookup sends the stored token and USERORG id to Config.QRDOMAIN. getProtocol
 * uses the default Retrofit instance with no token. The caller chooses between doActiveAutoSign
 * and doDunActiveAutoSign, which take the same arguments in the same order.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IAutoSignContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class AutoSignModel implements IAutoSignContract.IAutoSignModel {
    @Override
    public Observable<AutoSignResponse> getAutoSignInfo() {
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.getAutoSignInfo(token,authId);
    }

    @Override
    public Observable<BaseResponse> doActiveAutoSign(String googleCode, int googleState, String vericode) {
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // googleCode, googleState and vericode are forwarded in that order, after the token and
        // organisation id.
        return api.doActiveAutoSign(token,authId,googleCode,googleState,vericode);
    }

    @Override
    public Observable<BaseResponse> doDunActiveAutoSign(String googleCode, int googleState, String vericode) {
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // Identical to doActiveAutoSign apart from the Api method called.
        return api.doDunActiveAutoSign(token,authId,googleCode,googleState,vericode);
    }

    @Override
    public Observable<CertUNResponse> getCertUN(String phone, String email) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // Argument order is token, phone, organisation id, email, so phone and email are not
        // adjacent.
        return api.doQueryCertUNL(token,phone,authId,email);
    }

    @Override
    public Observable<BaseResponse> doCloseAutoSign(String orgId) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // Sends the stored organisation id and, after it, the orgId passed in.
        return api.doCloseAutoSign(token,authId,orgId);
    }

    @Override
    public Observable<ProtocolResponse> getProtocol(int protocol) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // No token or organisation id is sent for the protocol text.
        return api.doGetProtocol(protocol);
    }


    @Override
    public void onDestroy() {

    }
}

/*
 * Handles auto-sign setup after a scan. It turns auto-sign on through either of two endpoints,
 * looks up certificates for a uid and auth code, and loads protocol text. Every method except
 * getProtocol sends the stored AUTHORIZATION value and the stored USERORG object's id through the
 * QRDOMAIN client. getProtocol uses the default client and sends no token.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IScanAutoSignContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class ScanAutoSignModel implements IScanAutoSignContract.IScanAutoSignModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<BaseResponse> doDunActiveAutoSign(String pin, int autoSign, String pinPassChangeSource) {
        // Built the same way as doActiveAutoSign below but aimed at doDunActiveAutoSign. The org
        // id goes between the token and the caller's PIN, so the stored org must exist before the
        // call.
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).
                create(Api.class).doDunActiveAutoSign(token,userOrg.getId(),pin,autoSign,pinPassChangeSource);
    }

    @Override
    public Observable<CertUNResponse> getCertUN(String uid, String authCode) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        // The org id is placed third, between uid and authCode, which is the order doQueryCertUNL
        // takes.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryCertUNL(token,uid,userOrg.getId(),authCode);
    }

    @Override
    public Observable<ProtocolResponse> getProtocol(int type) {
        // Protocol text needs no token or org, so this request uses the default client with only
        // the type.
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(type);
    }

    @Override
    public Observable<BaseResponse> doActiveAutoSign(String pin, int autoSign, String pinPassChangeSource) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).
                create(Api.class).doActiveAutoSign(token,userOrg.getId(),pin,autoSign,pinPassChangeSource);
    }
}

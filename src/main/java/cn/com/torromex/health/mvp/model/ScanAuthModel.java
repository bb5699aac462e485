/*
 * Serves the scan-to-authorize screen. It loads protocol text by type, lists certificates for a
 * scanned uid, loads the authorization detail, and sends the acceptance with a PIN. The protocol
 * request uses the default client and sends no token. The other three use the QRDOMAIN client with
 * the stored AUTHORIZATION value.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IScanAuthContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class ScanAuthModel implements IScanAuthContract.IScanAuthModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<ProtocolResponse> getProtocol(int type) {
        return RetrofitUtils.getRetrofit().create(Api.class).doGetProtocol(type);
    }

    @Override
    public Observable<CertResponse> getCert(String uid) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // getDunCertList receives a fixed "1" as its second argument, then the stored org's id,
        // which is read without a null check, then the uid.
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getDunCertList(token,"1",userOrg.getId(),uid);
    }

    @Override
    public Observable<AuthDetailResponse> getDetail(String uid) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getAuthDetail(token,uid);
    }

    @Override
    public Observable<BaseResponse> doAuthAccept(String accountId, String authId, String pin, String pinPassChangeSource) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The four caller values follow the token unchanged and in the order the caller gives
        // them.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doAuthAccept(token,accountId,authId,pin,pinPassChangeSource);
    }
}

/*
 * Builds the invitation of grantees: it loads a protocol and the certificate list, then sends the
 * chosen signatories with a protocol id and a time range. The protocol text comes from the default
 * Retrofit instance without a token. The other two calls go to Config.QRDOMAIN with the stored
 * token and the USERORG id.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IAuthInviteContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.util.ArrayList;

public class AuthInviteModel implements IAuthInviteContract.IAuthInviteModel {
    @Override
    public Observable<ProtocolResponse> getProtocol(int protocol) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        return api.doGetProtocol(protocol);
    }

    @Override
    public Observable<CertResponse> getCert(String name) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // The app id is the literal "1", the same value AuthDealModel derives from its int 1.
        return api.getDunCertList(token, "1", authId, name);
    }

    @Override
    public Observable<BaseResponse> doInviteGrantee(ArrayList<Signatory> infos, String protocolId,
                                                   String beginTime, String endTime) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String orgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // Same join as in AuthApplyModel: user ids are separated by commas with none trailing, so
        // [a, b] becomes "a,b" and an empty list becomes an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < infos.size() ; i++) {
            if(i < (infos.size() -1)){
                builder.append(infos.get(i).getUserId()).append(",");
            }else {
                builder.append(infos.get(i).getUserId());
            }
        }
        // beginTime and endTime are strings passed through unformatted, so their format is set by
        // the caller.
        return api.doInviteGrant(token, orgId, builder.toString(), protocolId, beginTime, endTime);
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Applies for a cloud certificate for the stored organisation and records agreement to a protocol
 * for a certificate. Both calls go through the default Retrofit instance with the stored
 * AUTHORIZATION token.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ICloudCertStateContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class CloudCertStateModel implements ICloudCertStateContract.ICloudCertStateModel {
    @Override
    public Observable<ApplyCertResponse> doApplyCert(String certType, String certName, String certNo) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // certType, certName and certNo are forwarded in order, with the USERORG id last.
        return api.doApplyCert(token,certType, certName, certNo,authId);
    }

    @Override
    public Observable<BaseResponse> doUpdateAgree(String certId,String protocolId,String protocol) {
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // Same call as CloudCertModel.doUpdateAgree: the token first, then certId, protocolId and
        // protocol.
        return api.doUpdateAgree(SPUtil.get("AUTHORIZATION", String.class),certId,
                protocolId,protocol);
    }



    @Override
    public void onDestroy() {

    }


}

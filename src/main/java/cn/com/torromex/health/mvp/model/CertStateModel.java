/*
 * Submits a certificate application for the current organization. doApplyCert passes the caller's
 * ID card number, name and account to the Api, adding the stored token and organization id, and
 * returns the request as an Observable.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ICertStateContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class CertStateModel  implements  ICertStateContract.ICertStateModel{

    @Override
    public Observable<ApplyCertResponse> doApplyCert(String idCardNumber, String idCardName, String account) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // The organization id is appended last after the three caller-supplied fields; the stored
        // USERORG must be present.
        return api.doApplyCert(token, idCardNumber, idCardName, account,userOrg.getId());
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Fetches the organisation's authorisation QR data and looks up the apply record for a given apply
 * id. Both calls go to Config.QRDOMAIN with the stored AUTHORIZATION token.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AuthQrApplyResponse;
import cn.com.torromex.health.http.response.AuthQrResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IAuthQRContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class AuthQRModel implements IAuthQRContract.IAuthQRModel {
    @Override
    public Observable<AuthQrResponse> getQr() {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        // getQr needs the USERORG entry; getQrCodeApply does not read it and uses only the given
        // applyId.
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.getAuthQr(token,authId);
    }

    @Override
    public Observable<AuthQrApplyResponse> getQrCodeApply(String applyId) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // Nothing subscribes here; the request is made only when the caller subscribes to the
        // returned Observable.
        return api.doAuthQRCode(token,applyId);
    }

    @Override
    public void onDestroy() {

    }
}

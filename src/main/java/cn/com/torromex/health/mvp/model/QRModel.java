/*
 * Requests QR data for a scanned code, sending the stored AUTHORIZATION value and the stored
 * USERORG object's id through the QRDOMAIN client.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IQRContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class QRModel implements IQRContract.IQRModel {
    @Override
    public Observable<StringResponse> getQrData(String code) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Both stored values are read at call time. The org object is used without a null check,
        // so it must already be saved.
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getWxQr(token,code,userOrg.getId());
    }

    @Override
    public void onDestroy() {

    }
}

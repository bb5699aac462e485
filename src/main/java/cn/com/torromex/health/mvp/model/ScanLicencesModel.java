/*
 * Backs the licence-scan screen. It reads PIN-free status and auto-sign info for the org, loads
 * the licence list, runs a QR check that also carries a ci id, signs through doQrSign, calls
 * doQueryNoSign, and loads electronic base info. getLicenses and getElectBaseInfo use the default
 * getRetrofit() client; every other request uses the QRDOMAIN client. Every method sends the
 * stored AUTHORIZATION value. The methods that need the org read USERORG for its id without a null
 * check.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.LicensesResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IScanLicencesContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ScanLicencesModel implements IScanLicencesContract.IScanLicencesModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("orgId",userOrg.getId());
        // A one-field JSON body holding only orgId, sent as application/json to getPinSaveStatus.
        RequestBody body = RequestBody.create(JSON.toJSON(dataMap).toString(),
                MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(token,body);
    }

    @Override
    public Observable<AutoSignResponse> getAutoSignInfo() {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getAutoSignInfo(token,userOrg.getId());
    }

    @Override
    public Observable<LicensesResponse> getLicenses() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The licence list is requested through the default client with only the token.
        return RetrofitUtils.getRetrofit().create(Api.class).getLicenses(token);
    }

    @Override
    public Observable<BaseResponse> doQrCodeCiCheck(String pin, String uid, String accountId) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Map<String,String> dataMap = new HashMap<>();
        // The caller's accountId is stored under the key ciId, so the body has four fields:
        // qrCodeUid, pin, orgId and ciId.
        dataMap.put("qrCodeUid",uid);
        dataMap.put("pin",pin);
        dataMap.put("orgId",userOrg.getId());
        dataMap.put("ciId",accountId);
        RequestBody body = RequestBody.create(JSON.toJSON(dataMap).toString(),
                MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQrCodeCiCheck(token,body);
    }

    @Override
    public Observable<BaseResponse> doQrSignCheck(String pin, String uid, String accountId, String cardId) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // As in the certificate model, uid goes before pin in the six-argument doQrSign, and the
        // org id comes between pin and accountId.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).
                create(Api.class).doQrSign(token,uid,pin,userOrg.getId(),accountId,cardId);
    }

    @Override
    public Observable<BooleanResponse> doQueryNoSign(String accountId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryNoSign(token,accountId);
    }

    @Override
    public Observable<ElectBaseInfoResponse> getElectBaseInfo() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Like getLicenses, this uses the default client rather than the QRDOMAIN one.
        return RetrofitUtils.getRetrofit().create(Api.class).getElectBaseInfo(token);
    }
}

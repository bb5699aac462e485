/*
 * Supplies the certificate-scan screen. It reads PIN-free status and auto-sign info for the user's
 * org, lists certificates for a scanned uid, checks a QR code with a PIN, signs through doQrSign,
 * and calls doQueryNoSign for a uid. Every method sends the stored AUTHORIZATION value through the
 * QRDOMAIN client, and all except doQueryNoSign also read the stored USERORG object's id.
 * getFreeStatus and doQrCodeCheck carry their values in a JSON body; the rest pass them as
 * separate arguments.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IScanCertContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ScanCertModel implements IScanCertContract.IScanCertModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        // The org id is the body's only field, so the server receives a JSON object with the
        // single key orgId, sent as application/json.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("orgId",userOrg.getId());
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
    public Observable<CertResponse> getCert(String uid) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        // getCertListByAppId receives a fixed "1" second, then the org id and the scanned uid.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getCertListByAppId(token,"1",userOrg.getId(),uid);
    }

    @Override
    public Observable<BaseResponse> doQrCodeCheck(String pin, String uid) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        // The body holds three keys: qrCodeUid, pin and orgId. A HashMap keeps no key order, and a
        // JSON object does not depend on one.
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put("qrCodeUid",uid);
        dataMap.put("pin",pin);
        dataMap.put("orgId",userOrg.getId());
        RequestBody body = RequestBody.create(JSON.toJSON(dataMap).toString(),
                MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQrCodeCheck(token,body);
    }

    @Override
    public Observable<BaseResponse> doQrSignCheck(String pin,String uid, String accountId, String cardId) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The six-argument doQrSign takes uid before pin, so the caller's pin, uid order is
        // swapped here. The org id sits between pin and accountId, and cardId comes last.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).
                create(Api.class).doQrSign(token,uid,pin,userOrg.getId(),accountId,cardId);
    }

    @Override
    public Observable<BooleanResponse> doQueryNoSign(String uid) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Only the token and uid are sent; no org id is read here.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryNoSign(token,uid);
    }
}

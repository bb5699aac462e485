/*
 * Carries a scan-and-sign exchange with the Config.QRDOMAIN service: PIN-free status, certificate
 * lookup, fetching and checking a login sign request, and querying then submitting P1 or P7
 * signatures. Every method passes its arguments straight through, adding the AUTHORIZATION token
 * and, for most, the USERORG id. It then returns an Observable that sends the request on
 * subscription. The P1 and P7 query and submit methods take the same signId, which links each
 * query to its submission. Nothing here enforces an order between them.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.P7SignResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.ScanLoginSignResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IDunScanCertContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DunScanCertModel implements IDunScanCertContract.IDunScanCertModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<PinFreeStatusResponse> getFreeStatus() {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Map<String, String> param = new HashMap<>();
        param.put("orgId", merchantId);
        // The body is {"orgId":"<id>"} as JSON, and the organisation must already be stored under
        // USERORG.
        RequestBody requestBody = RequestBody.create(JSON.toJSON(param).toString(), MediaType.parse("application/json"));
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPinSaveStatus(token, requestBody);
    }

    @Override
    public Observable<CertResponse> getCert(String qressn, String source) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // source is forwarded as a fifth argument after qressn; unlike DunCertModel.getCert, this
        // uses the ByAppId list endpoint.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getDunCertListByAppId(token, "1", merchantId, qressn, source);
    }

    @Override
    public Observable<ScanLoginSignResponse> getLoginSign(String sign_id) {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The organisation id goes last in the Api call, after sign_id.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getToSign(token, sign_id, merchantId);
    }

    @Override
    public Observable<BaseResponse> getLoginSignCheck(String sign_id, String app_num, String data, String cert_hash, String algorithm) {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // All five caller values pass straight through after sign_id and the organisation id.
        // Nothing is encoded or validated here, so data and cert_hash must already be in the form
        // the server expects.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getToSignCheck(token, sign_id, merchantId, app_num, data, cert_hash, algorithm);
    }

    @Override
    public Observable<P1SignResponse> doQueryP1Sign(String signId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Only the token and signId are sent; query methods read no organisation id.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getP1Sign(token, signId);
    }

    @Override
    public Observable<SignDataResponse> doP1Sign(String signId, String cert_hash, String preValidate, String prePkcs7) {
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The organisation id is appended last, after preValidate and prePkcs7; doP7Sign builds
        // the same argument list for its own endpoint.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doP1Sign(token, signId, cert_hash, preValidate, prePkcs7, merchantId);
    }

    @Override
    public Observable<P7SignResponse> doQueryP7Sign(String signId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getP7Sign(token, signId);
    }

    @Override
    public Observable<SignDataResponse> doP7Sign(String signId, String cert_hash, String preValidate, String prePkcs7) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String merchantId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // Same argument order as doP1Sign, with the organisation id last.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doP7Sign(token, signId, cert_hash, preValidate, prePkcs7, merchantId);
    }

    @Override
    public Observable<BooleanResponse> doQueryNoSign(String signId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Like the other query methods, this sends only the token and signId and returns a
        // BooleanResponse.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryNoSign(token, signId);
    }
}

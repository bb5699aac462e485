/*
 * Serves the PDF-from-scan flow. It signs a QR code, downloads the PDF body, fetches a P1
 * signature, performs one, and calls doQueryNoSign. Every method sends the stored AUTHORIZATION
 * value through the QRDOMAIN client, and doQrSignCheck and doP1Sign also read the stored USERORG
 * object's id. getPdf returns the raw ResponseBody, which the caller reads and must close.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IScanPdfContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class ScanPdfModel implements IScanPdfContract.IScanPdfModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<BaseResponse> doQrSignCheck(String pin, String uid, String accountId) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        String token  = SPUtil.get("AUTHORIZATION",String.class);
        // This calls the five-argument doQrSign, which has no card id, with uid before pin and the
        // org id before accountId.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).
                create(Api.class).doQrSign(token,uid,pin,userOrg.getId(),accountId);
    }

    @Override
    public Observable<ResponseBody> getPdf(String url) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPdfFile(token,url);
    }

    @Override
    public Observable<P1SignResponse> getP1Sign(String uid) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getP1Sign(token,uid);
    }

    @Override
    public Observable<SignDataResponse> doP1Sign(String chainbiznum, String data, String certificateSN, String certificateAddress) {
        // The org id is read first and sent as the last argument, after the certificate serial
        // number and address.
        String orgId = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class).getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doP1Sign(token,chainbiznum,data,certificateSN,certificateAddress,orgId);
    }

    @Override
    public Observable<BooleanResponse> doQueryNoSign(String uid) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).doQueryNoSign(token,uid);
    }
}

/*
 * Handles personal licence scans: parsing an image string, fetching the licence form by ci id, and
 * downloading the holder's photo. Parsing and form fetching send the stored token. The photo
 * download sends none and passes the URL with the fixed flag "1".
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CiChainFormResponse;
import cn.com.torromex.health.http.response.CiResponse;
import cn.com.torromex.health.mvp.contract.ILicensePersonalScanContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class LicensePersonalScanModel implements ILicensePersonalScanContract.ILicensePersonalScanModel {

    /**
     * 材料解析
     *
     * @param ciImage ci_image
     */
    @Override
    public Observable<CiChainFormResponse> doVerifyCiImg(String ciImage) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doVerifyCiImg(token, ciImage);
    }

    /**
     * 扫描个人电子证照
     *
     * @param ciId ci_id
     */
    @Override
    public Observable<CiResponse> doFetchCiForm(String ciId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doFetchCiForm(token, ciId);
    }

    /**
     * 下载证照头像
     *
     * @param userHeadImg 头像url
     */
    @Override
    public Observable<ResponseBody> doDownLoadPhoto(String userHeadImg) {
        // No token is attached, unlike LicensesDetailModel.doDownLoadPDF, which passes one with
        // the URL. The caller gets the raw ResponseBody to read.
        return RetrofitUtils.getRetrofit().create(Api.class).doDownLoadPhoto(userHeadImg, "1");
    }

    @Override
    public void onDestroy() {

    }
}

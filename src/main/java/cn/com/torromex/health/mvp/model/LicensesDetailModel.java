/*
 * Backs the licence detail screen: showing a licence as a QR code, refreshing that code, and
 * downloading its PDF or photo. Showing needs both the caller's orgId and the stored organisation.
 * The PDF download passes the URL and the token, while the photo download sends no token.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.QRResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ILicensesDetailContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class LicensesDetailModel implements ILicensesDetailContract.ILicensesDetailModel {

    /**
     * 出示证照
     *
     * @param orgId      机构id
     * @param uniqueCode uniqueCode
     */
    @Override
    public Observable<QRResponse> doShowLicenses(String orgId, String uniqueCode) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String userOrgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // orgId is the caller's value and userOrgId is the stored one; both are strings, so
        // swapping them would still compile.
        return RetrofitUtils.getRetrofit().create(Api.class).doShowLicenses(token, orgId, uniqueCode, userOrgId);
    }

    /**
     * 刷新二维码
     *
     * @param orgId 机构orgId
     */
    @Override
    public Observable<QRResponse> doReflushQR(String orgId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // The refresh sends only the token and orgId, without the uniqueCode or stored
        // organisation that doShowLicenses uses.
        return RetrofitUtils.getRetrofit().create(Api.class).doRefreshCiQr(token, orgId);
    }

    /**
     * 下载PDF
     */
    @Override
    public Observable<ResponseBody> doDownLoadPDF(String url) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doDownLoadFile(url, token);
    }

    @Override
    public Observable<ResponseBody> doDownLoadPhoto(String photoUrl) {
        return RetrofitUtils.getRetrofit().create(Api.class).doDownLoadPhoto(photoUrl, "1");
    }

    @Override
    public void onDestroy() {

    }
}

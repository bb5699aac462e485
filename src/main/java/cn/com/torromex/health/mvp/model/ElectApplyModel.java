/*
 * Supplies the requests behind a licence application: category lookup, image upload, OCR of a
 * licence image, base-info lookup, and submitting or updating the licence form. All calls use the
 * default getRetrofit() instance and the stored AUTHORIZATION token; none reads the USERORG id.
 * Uploads return an UploadFileResponse, and the form methods take a fileIds string. This class
 * does not link the two itself.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.health.http.response.LicenseUpdateResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.mvp.contract.IElectApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ElectApplyModel implements IElectApplyContract.IElectApplyModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<CategoryResponse> getCategory() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Sends only the token; the category list takes no parameters.
        return RetrofitUtils.getRetrofit().create(Api.class).getCategory(token);
    }

    @Override
    public Observable<UploadFileResponse> doUploadFile(String filePath) {
        // OkHttp opens the file when it writes the body, not here. The path must therefore still
        // exist when the Observable is subscribed, and a missing file fails the request then
        // rather than this call.
        RequestBody requestBody = RequestBody.create(new File(filePath), MediaType.parse("image/jpeg"));
        // The part is named file and gets a timestamp name such as 1234567890123.png, so two
        // uploads in the same millisecond share a name.
        MultipartBody.Part compress_file = MultipartBody.Part.createFormData("file", System.currentTimeMillis() + ".png", requestBody);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doUploadFile(token, compress_file);
    }

    @Override
    public Observable<ElectOcrResponse> doElectOcr(String filePath) {
        RequestBody requestBody = RequestBody.create(new File(filePath), MediaType.parse("image/jpeg"));
        // Same multipart construction as doUploadFile, but posted to the OCR endpoint.
        MultipartBody.Part compress_file = MultipartBody.Part.createFormData("file", System.currentTimeMillis() + ".png", requestBody);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doLicenseOcr(token, compress_file);
    }

    @Override
    public Observable<LicenseUpdateResponse> doLicenseSumbit(String bizId, String bizType, String merchantName, String organizeDesc, String artificialName, String artificialIdcardno,
                                                             String licenseNo, String validStart, String legalName, String regionId, String categoryId, String legalJob, String legalJobType, String address,
                                                             String validEnd, String legalSex, String fileIds, String orgPersonnelId, String submitType) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // All nineteen form values are forwarded positionally in this method's own parameter
        // order, which differs from doLicenseUpdate's. A swapped pair of strings still compiles,
        // so callers must match each signature separately.
        return RetrofitUtils.getRetrofit().create(Api.class).doLicenseSumbit(token, bizId, bizType, merchantName, organizeDesc, artificialName, artificialIdcardno, licenseNo, validStart,
                legalName, regionId, categoryId, legalJob, legalJobType, address, validEnd, legalSex, fileIds, orgPersonnelId, submitType);
    }

    @Override
    public Observable<ElectBaseInfoResponse> getElectBaseInfo() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Sends only the token.
        return RetrofitUtils.getRetrofit().create(Api.class).getElectBaseInfo(token);
    }

    @Override
    public Observable<LicenseUpdateResponse> doLicenseUpdate(String bizType, String fileIds, String merchantName, String organizeDesc, String submitType, String artificialName,
                                                             String artificialIdcardno, String licenseNo, String validStart, String validEnd, String legalJob, String bizId, String legalName,
                                                             String regionId, String categoryId, String address, String legalSex, String orgPersonnelId, String legalJobType) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // Takes the same nineteen fields as doLicenseSumbit but starts with bizType and fileIds;
        // only the token is added in front.
        return RetrofitUtils.getRetrofit().create(Api.class).doLicenseUpdate(token, bizType, fileIds, merchantName, organizeDesc, submitType, artificialName, artificialIdcardno, licenseNo,
                validStart, validEnd, legalJob, bizId, legalName, regionId, categoryId, address, legalSex, orgPersonnelId, legalJobType);
    }
}

/*
 * Gathers what a licence application needs: the licence categories, the user's base info and an
 * uploaded image file. Each request sends the stored token via getRetrofit().
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.mvp.contract.ILicensesApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LicensesApplyModel implements ILicensesApplyContract.ILicensesApplyModel {

    /**
     * 证照种类获取
     */
    @Override
    public Observable<CategoryResponse> getCategory() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getCategory(token);
    }

    @Override
    public Observable<ElectBaseInfoResponse> getElectBaseInfo() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getElectBaseInfo(token);
    }

    @Override
    public Observable<UploadFileResponse> doUploadFile(String path) {
        File file = new File(path);
        // The path is not checked here; a missing file only shows up when OkHttp opens it while
        // writing the request body.
        RequestBody requestBody = RequestBody.create(file, MediaType.parse("image/jpeg"));
        // The multipart field is named "file", and the fixed name "123.png" is sent in place of
        // the local file's name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "123.png", requestBody);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doUploadFile(token, part);
    }

    @Override
    public void onDestroy() {

    }
}

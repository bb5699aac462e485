/*
 * Handles photo file traffic: it downloads a file by URL, uploads a local image, and makes two
 * update calls that attach the stored organization's id. Every method reads the stored
 * AUTHORIZATION token when it is called and uses the default Retrofit instance. doUpdate and
 * doUpdatePhoto also need a stored USERORG entry.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IPhotoManagerContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class PhotoManagerModel implements IPhotoManagerContract.IPhotoManagerModel{
    /**
     * The URL goes to the API whole, along with the token. The raw ResponseBody comes back, so the
     * caller reads the bytes itself.
     */
    @Override
    public Observable<ResponseBody> doDownLoadFile(String url) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doDownLoadFile(url,authorization);
    }

    /**
     * The form part is named file, and its filename is the current time in milliseconds plus .png:
     * a time of 1234 ms gives 1234.png. The body is typed image/jpeg.
     */
    @Override
    public Observable<UploadFileResponse> doUploadFile(String path) {
        RequestBody imgFile = RequestBody.create(new File(path), MediaType.parse("image/jpeg"));
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", System.currentTimeMillis() + ".png", imgFile);
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doUploadFile(token,filePart);
    }

    @Override
    public Observable<BaseResponse> doUpdate(String ids) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgId = userOrg.getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doUpdate(token,ids,orgId);
    }

    /**
     * The stored organization id is passed in the orgCode argument.
     */
    @Override
    public Observable<BaseResponse> doUpdatePhoto(String certSn, String photoCallbackData) {
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        String orgCode = userOrg.getId();
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doUpdatePhoto(token,certSn,photoCallbackData,orgCode);
    }

    @Override
    public void onDestroy() {

    }
}

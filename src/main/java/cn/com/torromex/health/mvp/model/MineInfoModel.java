/*
 * Backs the personal-info screen: it loads the user, looks up province and city location data,
 * saves edited fields and uploads a new avatar. Every call reads the stored AUTHORIZATION token at
 * the moment it is made and goes through the default Retrofit instance. Each returns an Observable
 * whose request starts only when it is subscribed.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LocationResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IMineInfoContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MineInfoModel implements IMineInfoContract.IMineInfoModel {

    @Override
    public Observable<UserResponse> getUserInfo() {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getUserInfo(authorization);
    }

    @Override
    public Observable<LocationResponse> getProvince(String provinceCode) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getProvince(authorization,provinceCode);
    }

    /**
     * Both the province id and the city id go to the API together with the token.
     */
    @Override
    public Observable<LocationResponse> getCity(String provinceId,String cityId) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).getCity(authorization,provinceId,cityId);
    }

    @Override
    public Observable<BaseResponse> updatePersonalInfo(String userData) {
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).updatePersonalInfo(authorization,userData);
    }

    /**
     * Wraps the image at imagePath as an image/jpeg form part named imgFile with an empty
     * filename. OkHttp reads a file body only when the request is written, so a missing or
     * unreadable path shows up as an error on the returned Observable rather than in this method.
     */
    @Override
    public Observable<BaseResponse> updateHeader(String imagePath) {
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(
                "imgFile", "", RequestBody.create(new File(imagePath), MediaType.parse("image/jpeg")));
        String authorization = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).updateHeader(authorization,filePart);
    }

    @Override
    public void onDestroy() {

    }
}

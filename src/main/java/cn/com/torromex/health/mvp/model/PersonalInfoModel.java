/*
 * Loads and edits the user's profile data. Each method reads only the saved authorization token
 * from SPUtil, not the organization, and builds an Api from the default Retrofit instance. It then
 * returns the request as an Observable. The calls cover fetching the user, looking up provinces
 * and cities for address pickers, saving profile fields as a JSON string and uploading a new
 * avatar image.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LocationResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IPersonalInfoContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 描述：我的Model
 */
public class PersonalInfoModel  implements IPersonalInfoContract.IPersonalInfoModel{



    @Override
    public Observable<UserResponse> getUserInfo() {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        return api.getUserInfo(token);
    }

    @Override
    public Observable<LocationResponse> getProvince(String loginOrg) {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // loginOrg is forwarded unchanged to scope the province lookup.
        return api.getProvince(token,loginOrg);
    }

    @Override
    public Observable<LocationResponse> getCity(String provinceCode,String administrativeDivisionLevel) {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // The city list is requested by the parent provinceCode plus the division level, both
        // passed through as strings.
        return api.getCity(token,provinceCode,administrativeDivisionLevel);
    }

    @Override
    public Observable<BaseResponse> updatePersonalInfo(String json) {
        String token=SPUtil.get("AUTHORIZATION",String.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // json is forwarded as an already-serialized string; this method does no building or
        // checking of its content.
        return api.updatePersonalInfo(token,json);
    }

    @Override
    public Observable<BaseResponse> updateHeader(String photo) {
        // The part is named imgFile, has an empty filename and is typed image/jpeg regardless of
        // the file's actual format. OkHttp reads the file at photo when the request body is
        // written, so the path must still exist when the Observable is subscribed.
        MultipartBody.Part file = MultipartBody.Part.createFormData("imgFile", "",
                RequestBody.create(MediaType.parse("image/jpeg"), new File(photo)));
        String token=SPUtil.get("AUTHORIZATION",String.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        return api.updateHeader(token,file);
    }

    @Override
    public void onDestroy() {

    }
}

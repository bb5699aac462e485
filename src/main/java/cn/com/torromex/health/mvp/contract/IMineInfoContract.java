/*
 * Declares five RxJava requests and five view callbacks. Two requests emit the same
 * LocationResponse type into separate callbacks, so the type alone does not choose the callback.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LocationResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：个人信息契约
 */
public interface IMineInfoContract extends IContract {

    interface IMineInfoModel extends IModel {

        Observable<UserResponse> getUserInfo();

        /**
         * The info is passed as one JSON string, so the caller must serialize the fields before
         * this call.
         */
        Observable<BaseResponse> updatePersonalInfo(String infoJson);

        Observable<BaseResponse> updateHeader(String imgUrl);

        Observable<LocationResponse> getProvince(String code);

        /**
         * Takes both a parent code and a province code and emits a LocationResponse, the same type
         * getProvince emits.
         */
        Observable<LocationResponse> getCity(String parentCode, String provCode);
    }

    interface IMineInfoView extends IView {

        void getUserInfoResult(UserResponse response);

        void updateInfoResult(BaseResponse response);

        void updateHeaderResult(BaseResponse response);

        /**
         * Shares the LocationResponse type with getProvinceResult, so the caller must pick the
         * callback that matches the request made.
         */
        void getCityResult(LocationResponse response);

        void getProvinceResult(LocationResponse response);
    }
}

/*
 * MVP contract for the personal-information screen: looking up province and city codes, fetching
 * user info, and updating the personal details and the avatar. Each model method returns an RxJava
 * Observable matched by one view callback. The province and city lookups share the
 * LocationResponse type but report through separate callbacks. Both update calls report only a
 * BaseResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LocationResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IPersonalInfoContract extends IContract {

    interface IPersonalInfoView extends IContract.IView{

        /**
         * 获取省级代码回调
         */
        void getProvinceResult(LocationResponse response);

        /**
         * 获取市级代码
         * @param response
         */
        void getCityResult(LocationResponse response);

        /**
         * 用户信息回调
         * @param response
         */
        void getUserInfoResult(UserResponse response);

        /**
         * 个人信息变更回调
         * @param response
         */
        void updateInfoResult(BaseResponse response);

        /**
         * 头像变更回调
         */
        void updateHeaderResult(BaseResponse response);

    }

    /**
     * getProvince takes x, and getCity takes x and y, all as strings. updatePersonalInfo sends a
     * single realPassPortInfo string and updateHeader a single headImage string, so any structured
     * data has to be encoded into that one string before the call.
     */
    interface IPersonalInfoModel extends IContract.IModel{

        /**
         * 获取省级代码
         * @param x
         * @return
         */
        Observable<LocationResponse> getProvince(String x);

        /**
         * 获取市级代码
         * @param x
         * @param y
         * @return
         */
        Observable<LocationResponse> getCity(String x, String y);

        /**
         * 获取用户信息
         * @return
         */
        Observable<UserResponse> getUserInfo();

        /**
         * 个人信息变更
         * @return
         */
        Observable<BaseResponse> updatePersonalInfo(String realPassPortInfo);

        /**
         * 头像变更
         * @return
         */
        Observable<BaseResponse> updateHeader(String headImage);

    }

}

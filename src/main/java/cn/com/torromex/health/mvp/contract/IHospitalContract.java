/*
 * Declares three RxJava requests and two view callbacks. No callback takes a
 * PinFreeStatusResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：我的医院契约
 */
public interface IHospitalContract extends IContract {

    interface IHospitalModel extends IModel {

        Observable<UserOrgResponse> getUserOrg(String code);

        /**
         * Emits the UserOrgCiResponse type that initResult accepts.
         */
        Observable<UserOrgCiResponse> getCertCi(String pin);

        /**
         * Its PinFreeStatusResponse has no matching view callback, so whoever subscribes handles
         * it directly.
         */
        Observable<PinFreeStatusResponse> getFreeStatus();
    }

    interface IHospitalView extends IView {

        void getUserOrgResult(UserOrgResponse response);

        void initResult(UserOrgCiResponse response);
    }
}

/*
 * Declares two RxJava requests and two view callbacks, both of which take BaseResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：登出契约
 */
public interface ILogoutContract extends IContract {

    interface ILogoutModel extends IModel {

        Observable<BaseResponse> doLogout(String deviceId);

        /**
         * The argument order is type then phone, so calls must keep the int first.
         */
        Observable<BaseResponse> doSendSMSCode(int type, String phone);
    }

    interface ILogoutView extends IView {

        void doLogoutResult(BaseResponse response);

        void doSendSMSCodeResult(BaseResponse response);
    }
}

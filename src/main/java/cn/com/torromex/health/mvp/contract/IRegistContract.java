/*
 * Pairs registration and SMS-code sending. doRegist emits a LoginResponse, and doSendCode emits a
 * plain BaseResponse for doSendSMSCodeResult.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IRegistContract extends IContract {

    interface IRegistView extends IView {
        void doRegistResult(LoginResponse response);

        void doSendSMSCodeResult(BaseResponse response);
    }

    interface IRegistModel extends IModel {
        Observable<LoginResponse> doRegist(String cardSn, String phone, String pin);

        /**
         * type is a bare int whose allowed values are not defined in this contract.
         */
        Observable<BaseResponse> doSendCode(String cardSn, String phone, int type);
    }
}

/*
 * Declares two RxJava requests and two view callbacks, one login and one code send. Each callback
 * takes the type its request emits.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：验证码登录契约
 */
public interface ILoginSmsContract extends IContract {

    interface ILoginSmsModel extends IModel {
        Observable<LoginResponse> doSmsLogin(String account, String smsCode);

        /**
         * Takes a phone, a ticket and an int type, and its BaseResponse goes to
         * doSendSMSCodeResult.
         */
        Observable<BaseResponse> doSendCode(String phone, String ticket, int type);
    }

    interface ILoginSmsView extends IView {

        void doSmsLoginResult(LoginResponse response);

        void doSendSMSCodeResult(BaseResponse response);
    }
}

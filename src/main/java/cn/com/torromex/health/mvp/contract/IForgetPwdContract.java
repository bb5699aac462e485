/*
 * Declares three RxJava requests and two view callbacks that take BaseResponse. The view has no
 * callback taking a CodeResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CodeResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：忘记密码契约
 */
public interface IForgetPwdContract extends IContract {

    interface IForgetPwdModel extends IModel {

        /**
         * Its CodeResponse has no matching view callback, so whoever subscribes must handle it
         * directly. The type argument here is a String.
         */
        Observable<CodeResponse> doCheckCode(String phone, String type, String code);

        Observable<BaseResponse> doResetPwd(String token, String pwd, String rPwd);

        /**
         * Here the type is an int, unlike the String type taken by doCheckCode.
         */
        Observable<BaseResponse> doSendCode(String phone, int type, String raleToken);
    }

    interface IForgetPwdView extends IView {

        void doResetPwdResult(BaseResponse response);

        void doSendCodeResult(BaseResponse response);
    }
}

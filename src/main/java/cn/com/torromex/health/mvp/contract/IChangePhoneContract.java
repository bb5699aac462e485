/*
 * Declares the steps for changing a phone number: sending an SMS code, checking the current
 * number, and submitting the new number with a code. doSendSMSCodeResult takes the same type
 * value, 1 or 2, as doSendSMSCode, so one callback serves both codes.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IChangePhoneContract extends IContract {

    interface IChangePhoneView extends IContract.IView{
        /**
         * 发送验证码回调
         * @param type 验证码类型 1 原手机验证码  2 新手机验证码
         */
        void doSendSMSCodeResult(BaseResponse response,int type);
        /**
         * 验证原手机是否正确回调
         */
        void doCheckPhoneResult(BaseResponse response);
        /**
         * 变更手机号回调
         */
        void doChangePhoneResult(BaseResponse response);
    }

    interface IChangePhoneModel extends IContract.IModel{
        /**
         * 发送验证码
         * @param type 验证码类型 1 原手机验证码  2 新手机验证码
         */
        Observable<BaseResponse> doSendSMSCode(String cellphone, int type, String cardNo);
        /**
         * 验证原手机是否正确
         */
        Observable<BaseResponse> doCheckPhone(String cellphone);
        /**
         * 变更手机号
         */
        Observable<BaseResponse> doChangePhone(String cellphone, String code);
    }
}

/*
 * Pairs an activation request with an SMS code request. Each model method returns an Observable of
 * a response type, and the view has one callback that takes that same type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ActiveResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IActivateContract extends IContract {

    interface IActivateView extends IContract.IView{
        /**
         * 激活返回结果
         */
        void doActivateResult(ActiveResponse response);
        /**
         * 发送短信验证码结果
         */
        void doSendSMSCodeResult(BaseResponse response);
    }

    /**
     * doSendCode takes type as a plain int; nothing here limits it to the listed values 1 to 4.
     */
    interface IActivateModel extends IContract.IModel{
        /**
         * 激活
         */
        Observable<ActiveResponse> doActivate(String cardNo,String cellphone,String password,String code);
        /**
         * 发送短信验证码,type (1注册  2忘记密码  3修改手机号  4修改密码)
         */
        Observable<BaseResponse> doSendCode(String cellphone,String cardNo,int type);
    }
}

/*
 * Declares one request and its callback. doChangePwd takes the new password first and the old one
 * second, and yields a BaseResponse for doChangePwdResult.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IChangePwdContract extends IContract {

    interface IChangePwdView extends IContract.IView{
        /**
         * 更新密码回调
         */
        void doChangePwdResult(BaseResponse response);
    }

    interface IChangePwdModel extends IContract.IModel{
        /**
         * 更新密码
         */
        Observable<BaseResponse>  doChangePwd(String newPwd,String oldPwd);
    }
}

/*
 * Declares a single round trip: getGrantee takes no arguments and returns an Observable of
 * GranteeResponse, and the view's getGranteeResult takes that response type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.GranteeResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IAuthAddContract extends IContract {

    interface IAuthAddView extends IContract.IView{
        /**
         * 获取授权对象列表回调
         */
        void getGranteeResult(GranteeResponse response);
    }

    interface IAuthAddModel extends IContract.IModel{
        /**
         * 获取授权对象列表
         */
        Observable<GranteeResponse> getGrantee();
    }
}

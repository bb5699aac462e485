/*
 * MVP contract for logging out: doLoginOut takes no arguments and emits a BaseResponse, which the
 * view receives through doLoginOutResult.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IPersonalContract extends IContract {

    interface IPersonalView extends IContract.IView{

        /**
         * 注销登录回调
         * @param response
         */
        void doLoginOutResult(BaseResponse response);

    }

    interface IPersonalModel extends IContract.IModel{

        /**
         * 注销登录
         * @return
         */
        Observable<BaseResponse> doLoginOut();

    }

}

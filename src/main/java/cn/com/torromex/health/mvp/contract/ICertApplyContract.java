/*
 * MVP contract for fetching the CA list: the model emits a CAResponse through an RxJava
 * Observable, and the view's getCAResult callback takes that same type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ICertApplyContract extends IContract {

    interface ICertApplyView extends IContract.IView{

        /**
         * 获取CA列表回调
         * @param response
         */
        void getCAResult(CAResponse response);

    }

    interface ICertApplyModel extends IContract.IModel{

        /**
         * 获取CA列表
         * @return
         */
        Observable<CAResponse> getCAList();

    }

}

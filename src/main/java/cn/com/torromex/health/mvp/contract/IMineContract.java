/*
 * Declares one RxJava request with no arguments that emits a BaseResponse, and one view callback
 * that takes BaseResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：我的契约
 */
public interface IMineContract extends IContract {

    interface IMineModel extends IModel {

        Observable<BaseResponse> doLoginOut();
    }

    interface IMineView extends IView {

        void doLoginOutResult(BaseResponse response);
    }
}

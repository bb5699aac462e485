/*
 * Declares one RxJava request with no arguments that emits a PinFreeStatusResponse, and one view
 * callback that accepts it.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：签名免密中间页契约
 */
public interface IPinContract extends IContract {

    interface IPinModel extends IModel {

        Observable<PinFreeStatusResponse> getFreeStatus();
    }

    interface IPinView extends IView {

        void getFreeStatusResult(PinFreeStatusResponse response);
    }
}

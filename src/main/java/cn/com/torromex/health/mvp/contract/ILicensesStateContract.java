/*
 * Declares two RxJava requests and one view callback. Only doApplyLicenses has a callback of its
 * own.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：电子证照契约
 */
public interface ILicensesStateContract extends IContract {

    interface ILicensesStateModel extends IModel {

        Observable<BaseResponse> doApplyLicenses(String authToken, String reason, String phone);

        /**
         * Has no view callback of its own, so whoever subscribes handles the BaseResponse
         * directly.
         */
        Observable<BaseResponse> doApplyElect(String bId, String code);
    }

    interface ILicensesStateView extends IView {

        void doApplyLicensesResult(BaseResponse response);
    }
}

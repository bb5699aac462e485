/*
 * MVP contract for applying for a certificate: the model sends the user's name, ID number and
 * phone number as strings and emits an ApplyCertResponse, and the view's doApplyCertResult takes
 * that same type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ICertStateContract extends IContract {

    interface ICertStateView extends IContract.IView{

        /**
         * 申请证书回调
         * @param response
         */
        void doApplyCertResult(ApplyCertResponse response);

    }

    interface ICertStateModel extends IContract.IModel{

        /**
         * 申请证书
         * @param userName
         * @param idNum
         * @param phone
         * @return
         */
        Observable<ApplyCertResponse> doApplyCert(String userName, String idNum, String phone);

    }

}

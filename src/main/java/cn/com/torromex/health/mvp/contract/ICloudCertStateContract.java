/*
 * Declares applying for a cloud certificate by code, id and orgName, with a view callback for its
 * ApplyCertResponse, plus an agreement update.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ICloudCertStateContract extends IContract {

    interface ICloudCertStateView extends IContract.IView{
        /**
         * 申请云证书回调
         */
        void doApplyCertResult(ApplyCertResponse response);
    }

    interface ICloudCertStateModel extends IContract.IModel{
        /**
         * Returns a BaseResponse, but the view declares no callback for it.
         */
        Observable<BaseResponse> doUpdateAgree(String protocolType, String orgName, String id);
        /**
         * 申请云证书
         * @param id CA唯一code
         */
        Observable<ApplyCertResponse> doApplyCert(String code, String id, String orgName);
    }
}

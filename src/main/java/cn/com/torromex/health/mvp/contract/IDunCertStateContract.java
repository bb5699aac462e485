/*
 * Declares applying for a CA certificate together with the agreement update, completion and
 * PIN-free status calls around it. The view declares only doApplyCertResult, typed BaseResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IDunCertStateContract extends IContract {

    interface IDunCertStateView extends IContract.IView{
        /**
         * 申请CA证书回调
         */
        void doApplyCertResult(BaseResponse response);
    }

    /**
     * doApplyCert takes six strings in order: cardNo, cellphone, siNumber, ciNumber, then code and
     * organId. Its code parameter is documented the same way as doCertOk's, as the CA business
     * serial number.
     */
    interface IDunCertStateModel extends IContract.IModel{
        /**
         * 更新协议授权
         */
        Observable<BaseResponse> doUpdateAgree(String orgCode, String code, String agreeId);
        /**
         * 申请CA证书
         * @param code CA code 业务流水号
         * @param organId CA 机构Code由机构接口带出
         */
        Observable<ApplyCertResponse> doApplyCert(String cardNo, String cellphone, String siNumber, String ciNumber, String code,String organId);
        /**
         * 申请CA证书 直接申请回调
         * @param code CA code 业务流水号
         */
        Observable<BaseResponse> doCertOk(String code);
        /**
         * 获取CA免PIN状态
         */
        Observable<PinFreeStatusResponse> getFreeStatus();
    }
}

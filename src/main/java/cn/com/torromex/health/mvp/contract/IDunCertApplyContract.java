/*
 * Declares three requests, each with one view callback: checking a CA password, loading the CA
 * organization list, and loading cloud certificates.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IDunCertApplyContract extends IContract {

    /**
     * doCheckPinResult takes the pin as well as the response, while the Observable from doCheckPin
     * carries only the response. The pin therefore has to be kept from the call until the
     * callback.
     */
    interface IDunCertApplyView extends IContract.IView{
        /**
         * 解锁回调
         * @param pin CA密码
         */
        void doCheckPinResult(BaseResponse response, String pin);
        /**
         * 获取CA机构列表回调
         */
        void getCAResult(CAResponse response);
        /**
         * 获取云证书回调
         */
        void getCloudCertResult(CertResponse response);
    }

    interface IDunCertApplyModel extends IContract.IModel{
        /**
         * 解锁
         * @param pin CA密码
         */
        Observable<BaseResponse> doCheckPin(String pin);
        /**
         * 获取CA机构列表
         */
        Observable<CAResponse> getCAList();
        /**
         * 获取云证书列表
         */
        Observable<CertResponse> getCloudCert();
    }
}

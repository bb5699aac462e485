/*
 * Declares the calls for managing a cloud certificate: fetching it, downloading a new one by id
 * and validity, revoking it, and checking the CA password. Each of those four has a view callback
 * for its response type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ICloudCertContract extends IContract {

    interface ICloudCertView extends IContract.IView{
        /**
         * 获取证书回调
         */
        void getCertResult(CertResponse response);
        /**
         * 下载证书回调
         */
        void doUpdateCertResult(ApplyCertResponse response);
        /**
         * 吊销证书回调
         */
        void doRevokeCertResult(BaseResponse response);
        /**
         * CA密码校验回调
         */
        void doCheckPinResult(BaseResponse response);
    }

    interface ICloudCertModel extends IContract.IModel{
        /**
         * 获取证书
         */
        Observable<CertResponse> getCert();
        /**
         * 下载证书
         */
        Observable<ApplyCertResponse> doUpdateCert(String id,String validity);
        /**
         * 吊销证书
         * @param id 证书唯一ID
         * @param recode CA唯一code
         */
        Observable<BaseResponse> doRevokeCert(String id,String recode);

        /**
         * Has no view callback in this contract. Its arguments, protocolType, orgName and id, come
         * in the same order as in ICloudCertStateModel's doUpdateAgree.
         */
        Observable<BaseResponse> doUpdateAgree(String protocolType, String orgName, String id);
        /**
         * CA密码校验
         * @param pin 密码
         */
        Observable<BaseResponse> doCheckPin(String pin);
    }
}

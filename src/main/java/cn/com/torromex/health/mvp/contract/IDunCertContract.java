/*
 * Declares certificate management calls: fetching the certificate by code, reporting a certificate
 * problem, updating the agreement, checking the password, reading PIN-free status, applying for a
 * new certificate and confirming a signing. The model declares seven methods and the view only
 * three callbacks, so most model results have no matching callback here.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IDunCertContract extends IContract {

    /**
     * doUpdateCertResult is typed BaseResponse, not the ApplyCertResponse that doUpdateCert emits.
     */
    interface IDunCertView extends IContract.IView{
        /**
         * 获取CA证书返回
         */
        void getCertResult(CertResponse response);
        /**
         * 证书异常回调
         */
        void doRevokeCertResult(BaseResponse response);
        /**
         * 更新证书回调
         */
        void doUpdateCertResult(BaseResponse response);
    }

    /**
     * doUpdateAgree here takes orgCode, code, agreeId, not ICloudCertModel's protocolType,
     * orgName, id. doUpdateCert takes certId, dunUsername, validity.
     */
    interface IDunCertModel extends IContract.IModel{
        /**
         * 获取CA证书
         */
        Observable<CertResponse> getCert(String code);
        /**
         * 证书异常调用
         */
        Observable<BaseResponse> doRevokeCert(String recode,String message);
        /**
         * 协议授权保存后返回
         */
        Observable<BaseResponse> doUpdateAgree(String orgCode, String code, String agreeId);
        /**
         * 校验CA密码
         */
        Observable<BaseResponse> doCheckPin(String pin);
        /**
         * 获取CA免PIN状态
         */
        Observable<PinFreeStatusResponse> getFreeStatus();
        /**
         * 更新证书(申请新CA)
         */
        Observable<ApplyCertResponse> doUpdateCert(String certId,String dunUsername,String validity);
        /**
         * 签名ok
         */
        Observable<BaseResponse> doCertOk(String code);
    }
}

/*
 * MVP contract for certificate management: listing certificates, resetting the password, revoking
 * a certificate and checking the old PIN. Each model method returns an RxJava Observable paired
 * with one view callback. doUpdateCert emits an ApplyCertResponse, while its callback
 * doUpdateCertResult takes a BaseResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ICertContract extends IContract {

    interface ICertView extends IContract.IView{

        /**
         * 获取证书列表回调
         * @param response
         */
        void getCertResult(CertResponse response);

        /**
         * 密码重置回调
         * @param response
         */
        void doUpdateCertResult(BaseResponse response);

        /**
         * 证书吊销回调
         * @param response
         */
        void doRevokeCertResult(BaseResponse response);

        /**
         * 验证旧密码是否正确
         * @param response
         */
        void doCheckPinResult(BaseResponse response);

    }

    /**
     * doRevokeCert needs both the certificate id and its PIN. doCheckPin takes only a PIN and no
     * certificate id, and doUpdateCert takes a certificate id and a validity string but no PIN.
     */
    interface ICertModel extends IContract.IModel{

        /**
         * 获取证书列表
         * @return
         */
        Observable<CertResponse> getCert();

        /**
         * 密码重置
         * @param certId
         * @param validity
         * @return
         */
        Observable<ApplyCertResponse> doUpdateCert(String certId, String validity);

        /**
         * 证书吊销
         * @param pin
         * @return
         */
        Observable<BaseResponse> doRevokeCert(String certId, String pin);

        /**
         * 验证旧密码是否正确
         * @param pin
         * @return
         */
        Observable<BaseResponse> doCheckPin(String pin);

    }

}

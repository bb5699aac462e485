/*
 * Declares a model of six RxJava requests and a view of five callbacks. Some callbacks receive a
 * reshaped value or a request argument instead of the raw emitted response.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：指纹开通契约
 */
public interface IFingerContract extends IContract {

    interface IFingerModel extends IModel {

        Observable<BooleanResponse> enableFinger(String certNo,String nonce, String signValue);

        Observable<CertResponse> getCert();

        /**
         * Shares getCertResult with the no-argument overload, so a view cannot tell from the
         * CertResponse alone which call produced it.
         */
        Observable<CertResponse> getCert(String pin);

        Observable<StringResponse> getNonce();

        Observable<ProtocolResponse> getProtocol(int type);

        Observable<BaseResponse> doCheckPin(String pin);

    }

    interface IFingerView extends IView {

        void enableFingerResult(BooleanResponse response);

        void getCertResult(CertResponse response);

        void getNonceResult(StringResponse response);

        /**
         * Receives a String while getProtocol emits a ProtocolResponse, so the text has to be
         * taken from the response first.
         */
        void getProtocolResult(String protocol);

        /**
         * BaseResponse does not hold the pin, so the doCheckPin argument must be passed through
         * with the response.
         */
        void doCheckPinResult(BaseResponse response,String pin);
    }
}

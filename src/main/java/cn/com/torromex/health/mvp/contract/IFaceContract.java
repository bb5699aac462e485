/*
 * Pairs a model of six RxJava request methods with a view of five callbacks. The view gets each
 * response, sometimes reshaped or with a request argument passed back.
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
 * 描述：人脸证据授权契约
 */
public interface IFaceContract extends IContract {

    interface IFaceModel extends IModel {

        Observable<BooleanResponse> enableFace(String certNo,String nonce, String signValue);

        Observable<CertResponse> getCert();

        /**
         * Overloads the no-argument getCert with a pin, and both emit a CertResponse. Both share
         * the single getCertResult callback, so the view cannot tell which one produced the
         * result.
         */
        Observable<CertResponse> getCert(String pin);

        Observable<StringResponse> getNonce();

        Observable<ProtocolResponse> getProtocol(int type);

        Observable<BaseResponse> doCheckPin(String pin);

    }

    interface IFaceView extends IView {

        void enableFaceResult(BooleanResponse response);

        void getCertResult(CertResponse response);

        void getNonceResult(StringResponse response);

        /**
         * Takes a String while getProtocol emits a ProtocolResponse, so the text must be taken
         * from the response before this call.
         */
        void getProtocolResult(String protocol);

        /**
         * The pin is not carried in BaseResponse, so the caller must pass the doCheckPin argument
         * through with it.
         */
        void doCheckPinResult(BaseResponse response,String pin);
    }
}

/*
 * Declares four RxJava requests and four view callbacks. Some callbacks receive a reshaped value
 * or the request's own arguments back.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：免密签名契约
 */
public interface IPinFreeContract extends IContract {

    interface IPinFreeModel extends IModel {

        Observable<ProtocolResponse> getProtocol(int type);

        Observable<PinFreeStatusResponse> getFreeStatus();

        Observable<BaseResponse> doCheckPin(String pin);

        Observable<BaseResponse> doPinAuthorize(String pin, int type, int time, String ip);
    }

    interface IPinFreeView extends IView {

        /**
         * Takes a String while getProtocol emits a ProtocolResponse, so the text must be taken out
         * first.
         */
        void getProtocolResult(String protocol);

        void getFreeStatusResult(PinFreeStatusResponse response);

        /**
         * BaseResponse holds no pin, so the doCheckPin argument must be passed through with it.
         */
        void doCheckPinResult(BaseResponse response, String pin);

        /**
         * Receives type, time and ip, the same values passed to doPinAuthorize, since BaseResponse
         * does not carry them.
         */
        void doPinAuthorizeResult(BaseResponse response, int type, int time, String ip);
    }
}

/*
 * Declares two RxJava requests and one view callback. getCertUN has no callback of its own.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：更改密码契约
 */
public interface IPinChangeContract extends IContract {

    interface IPinChangeModel extends IModel {

        /**
         * No view callback takes a CertUNResponse, so whoever subscribes uses it directly.
         */
        Observable<CertUNResponse> getCertUN(String certNo, String nonce);

        Observable<BaseResponse> doChangePin(String oldPin, String newPin);

    }

    interface IPinChangeView extends IView {

        /**
         * BaseResponse has no pin, so the caller must pass the one it used along with the
         * response.
         */
        void doChangePinResult(BaseResponse response,String pin);
    }
}

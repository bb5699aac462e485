/*
 * Turns automatic signing on through a scanned code. Here getProtocolResult takes a String appId
 * while getProtocol takes an int appId and emits a ProtocolResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IScanAutoSignContract extends IContract {

    interface IScanAutoSignView extends IView {
        void getProtocolResult(String appId);

        void doActiveAutoSignResult(BaseResponse response);
    }

    interface IScanAutoSignModel extends IModel {
        Observable<ProtocolResponse> getProtocol(int appId);

        Observable<CertUNResponse> getCertUN(String keyType, String documentContext);

        /**
         * doActiveAutoSign and doDunActiveAutoSign have identical parameter lists, so only the
         * method name selects which one runs.
         */
        Observable<BaseResponse> doActiveAutoSign(String authId, int period, String pin);

        Observable<BaseResponse> doDunActiveAutoSign(String authId, int period, String pin);
    }
}

/*
 * Supports accepting a scanned authorization: the model fetches a protocol, the auth detail and a
 * certificate, then accepts. Each result type is taken by the matching view callback.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IScanAuthContract extends IContract {

    interface IScanAuthView extends IView {
        void doAuthAcceptResult(BaseResponse response);

        void getCertResult(CertResponse response);

        void getProtocolResult(ProtocolResponse response);

        void getDetailResult(AuthDetailResponse response);
    }

    interface IScanAuthModel extends IModel {
        /**
         * appId is an int here, as in the other getProtocol methods in these contracts.
         */
        Observable<ProtocolResponse> getProtocol(int appId);

        Observable<AuthDetailResponse> getDetail(String authId);

        Observable<CertResponse> getCert(String keyType);

        /**
         * Acceptance needs authId, userId, cardSn and pin together.
         */
        Observable<BaseResponse> doAuthAccept(String authId, String userId, String cardSn, String pin);
    }
}

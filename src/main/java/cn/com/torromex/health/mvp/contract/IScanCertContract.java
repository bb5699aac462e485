/*
 * Supports checking a scanned code against the user's certificate. The model fetches the PIN-free
 * status, a certificate and auto-sign info, runs the code checks and queries unsigned state, and
 * each result reaches the like-named view callback.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IScanCertContract extends IContract {

    interface IScanCertView extends IView {
        void getCertResult(CertResponse response);

        void getFreeStatusResult(PinFreeStatusResponse response);

        void getAutoSignInfoResult(AutoSignResponse response);

        void doQrSignCheckResult(BaseResponse response);

        void doQrCodeCheckResult(BaseResponse response);

        void doQueryNoSignResult(BooleanResponse response);
    }

    interface IScanCertModel extends IModel {
        Observable<PinFreeStatusResponse> getFreeStatus();

        Observable<CertResponse> getCert( String keyType);

        Observable<AutoSignResponse> getAutoSignInfo();

        /**
         * doQrSignCheck carries a signId and a pin, while doQrCodeCheck below sends only qrId and
         * cardSn.
         */
        Observable<BaseResponse> doQrSignCheck( String qrId, String signId, String pin, String cardSn);

        Observable<BaseResponse> doQrCodeCheck( String qrId, String cardSn);

        Observable<BooleanResponse> doQueryNoSign(String qrId);
    }
}

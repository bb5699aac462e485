/*
 * Like the certificate scan contract, but it checks licences: it adds electronic base info and a
 * licence list, and replaces the plain code check with doQrCodeCiCheck. Status, auto-sign info,
 * sign check and unsigned query follow the same pattern, each model Observable emitting the type
 * its view callback takes.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.LicensesResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IScanLicencesContract extends IContract {

    interface IScanLicencesView extends IView {
        void getFreeStatusResult(PinFreeStatusResponse response);

        void getElectBaseInfoResult(ElectBaseInfoResponse response);

        void getLicensesResult(LicensesResponse response);

        void getAutoSignInfoResult(AutoSignResponse response);

        void doQrSignCheckResult(BaseResponse response);

        void doQrCodeCiCheckResult(BaseResponse response);

        void doQueryNoSignResult(BooleanResponse response);
    }

    interface IScanLicencesModel extends IModel {
        Observable<PinFreeStatusResponse> getFreeStatus();

        Observable<ElectBaseInfoResponse> getElectBaseInfo();

        /**
         * Takes no arguments, so the request carries no user identifier from the caller.
         */
        Observable<LicensesResponse> getLicenses();

        Observable<AutoSignResponse> getAutoSignInfo();

        Observable<BaseResponse> doQrSignCheck( String qrId, String signId, String pin, String cardSn);

        /**
         * Needs both cardNo and cardSn in addition to qrId. IScanCertModel's doQrCodeCheck sends
         * only cardSn.
         */
        Observable<BaseResponse> doQrCodeCiCheck( String qrId, String cardNo, String cardSn);

        Observable<BooleanResponse> doQueryNoSign(String qrId);
    }
}

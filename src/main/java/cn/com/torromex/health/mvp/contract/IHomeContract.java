/*
 * Declares ten RxJava requests and nine view callbacks. Most callbacks take the same response type
 * their request emits, and two also take values that the caller must supply. getFreeStatus has no
 * callback that takes its PinFreeStatusResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：首页契约
 */
public interface IHomeContract extends IContract {

    interface IHomeModel extends IModel {

        Observable<OrgConfigResponse> getOrgConfig();

        Observable<UserOrgResponse> getUserOrg();

        /**
         * Emits a UserOrgCiResponse, the type that initResult takes.
         */
        Observable<UserOrgCiResponse> getCertCi(String pin);

        /**
         * No view callback takes a PinFreeStatusResponse, so whoever subscribes must use the
         * result directly.
         */
        Observable<PinFreeStatusResponse> getFreeStatus();

        Observable<UserResponse> getUserInfo();

        Observable<ElectBaseInfoResponse> getElectBaseInfo();

        Observable<BaseResponse> doQrCodeCheck(String type, String pin);

        Observable<BaseResponse> doQrCodeCiCheck(String name, String code, String pin);

        Observable<AnalysisResponse> doQrCodeAnalysis(String qrCode);

        Observable<BaseResponse> doVerifyQR(String qrCode, String digest, String signValue);
    }

    interface IHomeView extends IView {

        void getOrgConfigResult(OrgConfigResponse response);

        void getUserOrgResult(UserOrgResponse response);

        /**
         * Takes the UserOrgCiResponse type emitted by getCertCi.
         */
        void initResult(UserOrgCiResponse response);

        void getUserInfoResult(UserResponse response);

        void doQrCodeCheckResult(BaseResponse response);

        void doQrCodeCiCheckResult(BaseResponse response);

        /**
         * The pin is not part of AnalysisResponse, and doQrCodeAnalysis takes only the qrCode, so
         * the caller must supply the pin from elsewhere.
         */
        void doQrCodeAnalysisResult(AnalysisResponse response, String pin);

        void doVerifyQRResult(BaseResponse response);

        /**
         * The event value is not in ElectBaseInfoResponse, and getElectBaseInfo takes no
         * arguments, so the caller must carry it into this callback.
         */
        void getElectBaseInfoResult(ElectBaseInfoResponse response, int event);
    }
}

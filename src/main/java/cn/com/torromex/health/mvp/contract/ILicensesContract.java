/*
 * Declares three RxJava requests and three view callbacks. The pin-check callback also receives
 * values the caller must carry through.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LicensesResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：电子证照契约
 */
public interface ILicensesContract extends IContract {

    interface ILicensesModel extends IModel {

        Observable<LicensesResponse> getLicenses();

        Observable<BaseResponse> revokeLicenses(String licenseNo, String pin);

        Observable<BaseResponse> doCheckPin(String pin);
    }

    interface ILicensesView extends IView {

        void getLicensesResult(LicensesResponse response);

        void revokeLicensesResult(BaseResponse response);

        /**
         * BaseResponse holds neither the pin nor licenseNo, and doCheckPin takes only the pin, so
         * the caller must supply licenseNo.
         */
        void doCheckPinResult(BaseResponse response, String pin, String licenseNo);
    }
}

/*
 * Declares seven RxJava requests and six view callbacks. Most callbacks take BaseResponse, and two
 * also take a pin the caller must supply. doCertOk has no callback of its own.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：更改密码契约
 */
public interface IPinResetContract extends IContract {

    interface IPinResetModel extends IModel {

        Observable<BaseResponse> doUpdateAgree(String certSn, String phone, String key);

        Observable<BaseResponse> doSendCode(String phone, String ids);

        Observable<BaseResponse> doValidateCode(String code);

        Observable<CertResponse> getCert(String code);

        /**
         * Its result goes to doResetPinResult, which also takes the pin, since BaseResponse does
         * not carry it.
         */
        Observable<BaseResponse> doResetPin(String pin, String code);

        /**
         * Emits an ApplyCertResponse, while doReissueCertResult takes a BaseResponse and a pin
         * that this request does not accept.
         */
        Observable<ApplyCertResponse> doReissueCert(String certSn, String tycode);

        /**
         * Has no view callback of its own, so whoever subscribes handles the BaseResponse
         * directly.
         */
        Observable<BaseResponse> doCertOk(String behiveSn);
    }

    interface IPinResetView extends IView {

        void doUpdateAgreeResult(BaseResponse response);

        void doSendCodeResult(BaseResponse response);

        void doValidateCodeResult(BaseResponse response);

        void getCertResult(CertResponse response);

        void doResetPinResult(BaseResponse response,String pin);

        /**
         * The pin is not an argument of doReissueCert, so the caller must supply it from
         * elsewhere.
         */
        void doReissueCertResult(BaseResponse response,String pin);
    }
}

/*
 * Declares four RxJava requests and four view callbacks, one per request. Two requests emit raw
 * OkHttp ResponseBody streams and two emit QRResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.QRResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * 描述：电子证照详情契约
 */
public interface ILicensesDetailContract extends IContract {

    interface ILicensesDetailModel extends IModel {

        /**
         * Emits an OkHttp ResponseBody, whose stream must be closed once read.
         */
        Observable<ResponseBody> doDownLoadPhoto(String imgUrl);

        Observable<QRResponse> doShowLicenses(String licenseNo, String pin);

        /**
         * Takes only a licenseNo but emits the same QRResponse type as doShowLicenses, and each
         * has its own callback.
         */
        Observable<QRResponse> doReflushQR(String licenseNo);

        /**
         * Emits a raw OkHttp ResponseBody that must be closed after it is read.
         */
        Observable<ResponseBody> doDownLoadPDF(String pdfUrl);
    }

    interface ILicensesDetailView extends IView {

        void doDownLoadPhotoResult(ResponseBody response);

        void doShowLicensesResult(QRResponse response);

        void doReflushQRResult(QRResponse response);

        void doDownLoadPDFResult(ResponseBody response);
    }
}

/*
 * Signs a PDF reached through a scanned code. getPdf emits a raw ResponseBody, and the view's
 * getPdfResult takes a path, so the body is saved as a file in between.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface IScanPdfContract extends IContract {

    interface IScanPdfView extends IView {
        void getPdfResult(String path);

        void doQrSignCheckResult(BaseResponse response);

        void doQueryNoSignResult(BooleanResponse response);
    }

    interface IScanPdfModel extends IModel {
        Observable<ResponseBody> getPdf(String fileId);

        /**
         * files is a single String, and the call emits a P1SignResponse.
         */
        Observable<P1SignResponse> getP1Sign(String files);

        /**
         * Unlike the preview contracts' doP1Sign, this one takes p7Data, qrId and filePath, and no
         * pin.
         */
        Observable<SignDataResponse> doP1Sign(String userId, String p7Data, String qrId, String filePath);

        /**
         * This doQrSignCheck has no pin parameter, unlike the one in IScanCertModel.
         */
        Observable<BaseResponse> doQrSignCheck( String qrId, String signId, String cardSn);

        Observable<BooleanResponse> doQueryNoSign(String qrId);
    }
}

/*
 * Drives the sign list and batch signing: fetching pending sign data, counts and doc types,
 * downloading voice attachments, and a batch flow that combines a BatchSignResponse with a
 * certificate before signing. Results reach the view through callbacks whose types match the
 * model's emissions, except where noted on the lines below.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.BatchSignResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.DocTypeResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.SignDatasResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import java.util.List;

public interface ISignContract extends IContract {

    public interface ISignView extends IView {
        void getSignDataResult(SignDatasResponse response);

        void getSignCountResult(SignCountResponse response);

        void getDocTypeResult(DocTypeResponse response);

        /**
         * Takes the SignData item and a file path, while downloadVoice emits raw bytes, so the
         * bytes are written to a file before this is called.
         */
        void downloadVoiceResult(SignData signData, String path);

        /**
         * Needs both a CertResponse and a BatchSignResponse, so the caller has to keep the result
         * of getBatchSign until getCertUn returns.
         */
        void getCertUnResult(CertResponse certResponse, BatchSignResponse batchSignResponse);

        void doBatchSignResult(BaseResponse response);
    }

    public interface ISignModel extends IModel {
        /**
         * Every filter is passed explicitly: status, page, isUrgent and docFlag as ints, and
         * docType as a String.
         */
        Observable<SignDatasResponse> getSignData(String userId, int status, String docType, int page, int isUrgent, int docFlag);

        Observable<SignCountResponse> getSignCount();

        Observable<byte[]> downloadVoice(String attachId);

        Observable<DocTypeResponse> getDocType();

        /**
         * Takes and emits the same BatchSignResponse type, so a request object is built from that
         * response class.
         */
        Observable<BatchSignResponse> getBatchSign(BatchSignResponse request);

        Observable<CertResponse> getCertUn(String keyType, String documentContext);

        /**
         * batchSign takes structured Original entries, while doBatchSign below takes plain String
         * entries plus a userId. Both require a pin.
         */
        Observable<BaseResponse> batchSign(List<BatchSignResponse.Original> requests, String pin);

        Observable<BaseResponse> doBatchSign(List<String> requests, String pin, String userId);
    }
}

/*
 * Defines the view and model sides for previewing a PDF attachment and signing it. It mirrors the
 * data-preview contract, with a few changes: getPdf emits a raw OkHttp ResponseBody, the view's
 * getPdfResult takes a String path, and getCertCi here needs a keyType argument. Signing results
 * reach the view through doPdfSignResult, doP1SignResult or doAbabdonSignResult, all typed
 * SignDataResponse.
 */
package cn.com.torromex.health.mvp.contract;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface IPreViewPdfContract extends IContract {

    interface IPreViewPdfView extends IView {
        void getReveiversResult(ReceiversResponse response);

        void doQueryNoSignResult(BooleanResponse response);

        /**
         * Takes a path String, not the ResponseBody that getPdf emits, so the body is stored as a
         * file before this is called.
         */
        void getPdfResult(String path);

        void getCertCiResult(UserOrgCiResponse response);

        void getCertUnResult(CertResponse response);

        void doPdfSignResult(SignDataResponse response);

        void doP1SignResult(SignDataResponse response);

        void doAbabdonSignResult(SignDataResponse response);
    }

    interface IPreViewPdfModel extends IModel {
        Observable<Bitmap> getPreViewData(Context context, String attachIds);

        Observable<ReceiversResponse> getReveivers(String attachIds);

        Observable<BooleanResponse> doQueryNoSign(String attachIds);

        /**
         * An OkHttp ResponseBody is a one-shot stream: it can be read once and must be closed
         * after reading.
         */
        Observable<ResponseBody> getPdf(String fileId);

        Observable<UserOrgCiResponse> getCertCi(String keyType);

        Observable<CertResponse> getCertUn(String keyType, String documentContext);

        Observable<P1SignResponse> doQueryP1Sign(String signId);

        Observable<SignDataResponse> doPdfSign(String attachIds, String docData, String pin);

        /**
         * Takes the same four arguments as doP7Sign in the data-preview model: userId, signId,
         * docData and pin.
         */
        Observable<SignDataResponse> doP1Sign(String userId, String signId, String docData, String pin);

        Observable<SignDataResponse> doAbabdonSign(String attachId);
    }
}

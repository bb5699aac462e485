/*
 * Defines the view and model sides for previewing attachment data and signing it. Each model
 * method returns an RxJava Observable, and most of the response types it emits are taken by a view
 * callback. For example, getCertCi emits a UserOrgCiResponse and getCertCiResult takes one. Three
 * view callbacks take SignDataResponse, so the callback name, not the payload type, tells a
 * data-sign result from a P7-sign or abandon result.
 */
package cn.com.torromex.health.mvp.contract;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.P7SignResponse;
import cn.com.torromex.health.http.response.ReceiversResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgCiResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IPreViewDataContract extends IContract {

    interface IPreViewDataView extends IView {
        void getReveiversResult(ReceiversResponse response);

        void doQueryNoSignResult(BooleanResponse response);

        void getCertCiResult(UserOrgCiResponse response);

        void getCertUnResult(CertResponse response);

        void doDataSignResult(SignDataResponse response);

        void doP7SignResult(SignDataResponse response);

        void doAbabdonSignResult(SignDataResponse response);
    }

    interface IPreViewDataModel extends IModel {
        /**
         * Emits a ready Bitmap rather than a response wrapper, and receives attachIds as one
         * String.
         */
        Observable<Bitmap> getPreViewData(Context context,String attachIds);

        Observable<ReceiversResponse> getReveivers(String attachIds);

        Observable<BooleanResponse> doQueryNoSign(String attachIds);

        Observable<UserOrgCiResponse> getCertCi();

        Observable<CertResponse> getCertUn(String keyType, String documentContext);

        /**
         * doDataSign and doP7Sign both carry docData and a pin. doP7Sign also takes a userId and
         * signId in place of attachIds.
         */
        Observable<SignDataResponse> doDataSign(String attachIds, String docData, String pin);

        Observable<SignDataResponse> doP7Sign(String userId, String signId, String docData, String pin);

        Observable<SignDataResponse> doAbabdonSign(String attachId);

        Observable<P7SignResponse> doQueryP7Sign(String signId);
    }
}

/*
 * Declares three RxJava requests and three view callbacks, one for each emitted type. One request
 * emits a raw OkHttp ResponseBody instead of a parsed response.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CiChainFormResponse;
import cn.com.torromex.health.http.response.CiResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * 描述：个人执业证信息契约
 */
public interface ILicensePersonalScanContract extends IContract {

    interface ILicensePersonalScanModel extends IModel {

        Observable<CiResponse> doFetchCiForm(String ciNo);

        /**
         * Emits an OkHttp ResponseBody, which holds an open stream and must be closed after it is
         * read.
         */
        Observable<ResponseBody> doDownLoadPhoto(String imgUrl);

        Observable<CiChainFormResponse> doVerifyCiImg(String imgId);
    }

    interface ILicensePersonalScanView extends IView {

        void doFetchCiFormResult(CiResponse response);

        /**
         * The file flag does not come from doDownLoadPhoto, so the caller must supply it with the
         * body.
         */
        void doDownLoadPhotoResult(ResponseBody response, boolean file);

        void doVerifyCiImgResult(CiChainFormResponse response);
    }
}

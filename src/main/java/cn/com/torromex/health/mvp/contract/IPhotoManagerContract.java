/*
 * Declares four RxJava requests and four view callbacks, one per request. Upload emits an
 * UploadFileResponse, download emits a raw OkHttp body, and the rest emit BaseResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * 描述：证件文件管理契约
 */
public interface IPhotoManagerContract extends IContract {

    interface IPhotoManagerModel extends IModel {

        Observable<BaseResponse> doUpdate(String photoUrl);

        /**
         * Takes the photo as a String and emits an UploadFileResponse, which doUploadFileResult
         * accepts.
         */
        Observable<UploadFileResponse> doUploadFile(String photo);

        /**
         * Takes an fId and a category as strings.
         */
        Observable<BaseResponse> doUpdatePhoto(String fId, String category);

        Observable<ResponseBody> doDownLoadFile(String photoUrl);
    }

    interface IPhotoManagerView extends IView {

        void doUpdateResult(BaseResponse response);

        void doUploadFileResult(UploadFileResponse response);

        void doUpdatePhotoResult(BaseResponse response);

        /**
         * Receives an OkHttp ResponseBody, whose stream must be closed after it is read.
         */
        void doDownLoadFileResult(ResponseBody photo);
    }
}

/*
 * Declares three RxJava requests and two view callbacks. The view has no callback that takes an
 * ElectBaseInfoResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：电子证照申请验证契约
 */
public interface ILicensesApplyContract extends IContract {

    interface ILicensesApplyModel extends IModel {

        /**
         * No view callback takes an ElectBaseInfoResponse, so whoever subscribes handles the
         * result directly.
         */
        Observable<ElectBaseInfoResponse> getElectBaseInfo();

        Observable<CategoryResponse> getCategory();

        Observable<UploadFileResponse> doUploadFile(String filePath);
    }

    interface ILicensesApplyView extends IView {

        /**
         * isNeedUpload and uploadFid are not in CategoryResponse, and getCategory takes no
         * arguments, so the caller must supply both.
         */
        void getCategoryResult(CategoryResponse response, boolean isNeedUpload, String uploadFid);

        void doUploadFileResult(UploadFileResponse response);
    }
}

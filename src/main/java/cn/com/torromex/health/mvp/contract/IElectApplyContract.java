/*
 * Pairs a model of Rx Observable requests with a view of matching ...Result callbacks, one per
 * request. The requests are the category list, a file upload, OCR on a file, the base-info lookup,
 * license submit and license update. Submit and update each take nineteen strings. From code to
 * endTime, sixteen arguments are shared in the same order. Submit leads with photoUid, licenseUid
 * and category, and update leads with baseInfoId, photoUid and updateDataUid.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.health.http.response.LicenseUpdateResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：电子证照申请/更新契约
 */
public interface IElectApplyContract extends IContract {

    /**
     * The nineteen String arguments of the submit and update calls follow the field order of
     * Api.doLicenseSumbit and Api.doLicenseUpdate.
     */
    interface IElectApplyModel extends IModel {

        Observable<CategoryResponse> getCategory();

        /**
         * Takes a local file path; the same path-based signature is reused by doElectOcr.
         */
        Observable<UploadFileResponse> doUploadFile(String filePath);

        Observable<ElectOcrResponse> doElectOcr(String filePath);

        /**
         * Unlike doLicenseUpdate, this takes a category and no baseInfoId. A value placed by
         * position must move with the signature if an argument is added here.
         */
        Observable<LicenseUpdateResponse> doLicenseSumbit(String photoUid, String licenseUid, String category, String code, String realName,
                                                          String sex, String nation, String birthday, String cpetCode, String workCode,
                                                          String qualification, String level, String type, String ranged, String areaName,
                                                          String unitName, String issueAuthority, String issueTime, String endTime);

        Observable<ElectBaseInfoResponse> getElectBaseInfo();

        /**
         * The baseInfoId comes first, so photoUid sits second here but first in doLicenseSumbit;
         * callers must not reuse one argument list for both.
         */
        Observable<LicenseUpdateResponse> doLicenseUpdate(String baseInfoId, String photoUid, String updateDataUid, String code, String realName,
                                                          String sex, String nation, String birthday, String cpetCode, String workCode,
                                                          String qualification, String level, String type, String ranged, String areaName,
                                                          String unitName, String issueAuthority, String issueTime, String endTime);
    }

    interface IElectApplyView extends IView {

        void getCategoryResult(CategoryResponse response);

        void getElectBaseInfoResult(ElectBaseInfoResponse response);

        /**
         * applyType is the value given to the upload, so the view can tell uploads apart.
         */
        void doUploadFileResult(UploadFileResponse response, int applyType);

        void doElectOcrResult(ElectOcrResponse response);

        /**
         * The submit callback also receives an ElectBaseInfo, while the update callback below
         * receives only the response.
         */
        void doLicenseSumbitResult(LicenseUpdateResponse response, ElectBaseInfo info);

        void doLicenseUpdateResult(LicenseUpdateResponse response);
    }
}

/*
 * A narrower form of the apply contract: the model offers only the file upload and the license
 * update, and the view gets one result callback for each.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.LicenseUpdateResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：电子证照更新契约
 */
public interface IElectUpdateContract extends IContract {

    interface IElectUpdateModel extends IModel {

        Observable<UploadFileResponse> doUploadFile(String filePath);

        /**
         * Arguments follow the field order of Api.doLicenseUpdate.
         */
        Observable<LicenseUpdateResponse> doLicenseUpdate(String baseInfoId, String photoUid, String updateDataUid, String code, String realName,
                                                          String sex, String nation, String birthday, String cpetCode, String workCode,
                                                          String qualification, String level, String type, String ranged, String areaName,
                                                          String unitName, String issueAuthority, String issueTime, String endTime);
    }

    interface IElectUpdateView extends IView {

        /**
         * Same signature as the apply view's upload callback, so one class implementing both view
         * interfaces satisfies both with a single method.
         */
        void doUploadFileResult(UploadFileResponse response, int applyType);

        void doLicenseUpdateResult(LicenseUpdateResponse response);
    }
}

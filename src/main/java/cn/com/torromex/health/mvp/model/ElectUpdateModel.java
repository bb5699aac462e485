/*
 * Serves the update screen's two requests. Uploads are handed to a new ElectApplyModel. The update
 * call builds the Api service from the default Retrofit instance and sends it with the token read
 * from SPUtil under "AUTHORIZATION".
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LicenseUpdateResponse;
import cn.com.torromex.health.http.response.UploadFileResponse;
import cn.com.torromex.health.mvp.contract.IElectUpdateContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

/**
 * License update calls, as in ElectApplyModel: default Retrofit host, stored token.
 */
public class ElectUpdateModel implements IElectUpdateContract.IElectUpdateModel {
    /**
     * Nothing to release: the model holds no fields or subscriptions.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<UploadFileResponse> doUploadFile(String filePath) {
        // A fresh ElectApplyModel is created on every call, so the upload request is exactly what
        // that model builds.
        return new ElectApplyModel().doUploadFile(filePath);
    }

    @Override
    public Observable<LicenseUpdateResponse> doLicenseUpdate(String baseInfoId, String photoUid, String updateDataUid, String code, String realName,
                                                             String sex, String nation, String birthday, String cpetCode, String workCode,
                                                             String qualification, String level, String type, String ranged, String areaName,
                                                             String unitName, String issueAuthority, String issueTime, String endTime) {
        // Read on every call rather than cached, so a newly stored token takes effect on the next
        // request.
        String token = SPUtil.get("AUTHORIZATION", String.class);
        // All nineteen arguments pass through unchanged and in order, with the token prepended as
        // the first Api argument.
        return RetrofitUtils.getRetrofit().create(Api.class).doLicenseUpdate(token, baseInfoId, photoUid, updateDataUid, code, realName, sex, nation,
                birthday, cpetCode, workCode, qualification, level, type, ranged, areaName, unitName, issueAuthority, issueTime, endTime);
    }
}

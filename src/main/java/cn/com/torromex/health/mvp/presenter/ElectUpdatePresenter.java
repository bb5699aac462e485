/*
 * Handles two server calls for the certificate update screen: a file upload and the license update
 * submission. Each runs as an RxJava chain on io and delivers on the main thread. The chain
 * rejects the call with "网络异常" when offline at subscribe time and keeps its Disposable in
 * mRxDispos until doFinally clears it. Both pass the response straight to the view without an
 * isTokenVolid check, and errors go to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IElectUpdateContract;
import cn.com.torromex.health.mvp.model.ElectUpdateModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ElectUpdatePresenter extends
        BasePresenter<IElectUpdateContract.IElectUpdateView, IElectUpdateContract.IElectUpdateModel> {

    public ElectUpdatePresenter(IElectUpdateContract.IElectUpdateView view) {
        inject(view, new ElectUpdateModel());
    }

    /**
     * 文件上传
     */
    public void doUploadFile(String filePath, int applyType) {
        // applyType is not sent to the model; it only controls the loading indicator and is echoed
        // to doUploadFileResult.
        mRxDispos = mIModel.doUploadFile(filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // Loading shows only for applyType 258, and doFinally hides it under the same
                    // test, so both checks have to change together.
                    if (applyType == 258) {
                        mIView.showLoading(false, "");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if (applyType == 258) {
                        mIView.dissLoading();
                    }
                })
                .subscribe(response -> {
                    mIView.doUploadFileResult(response, applyType);
                }, mErrorHander);
    }

    /**
     * 电子证更新
     */
    public void doLicenseUpdate(String licenseNo, String name, String idCard,
                                String categoryCode, String realName, String levelC,
                                String levelC1, String levelC2, String levelC3,
                                String levelC4, String levelA, String level,
                                String medicalLic, String practiceCertificate, String registrationCertificate,
                                String recordNoRegistration, String recordNoAnnouncement, String recordNoLast,
                                String workName) {

        // The nineteen fields go to the model in parameter order, and a loading indicator covers
        // the whole request.
        mRxDispos = mIModel.doLicenseUpdate(licenseNo, name, idCard, categoryCode, realName
                , levelC, levelC1, levelC2, levelC3, levelC4, levelA, level, medicalLic
                , practiceCertificate, registrationCertificate, recordNoRegistration
                , recordNoAnnouncement, recordNoLast, workName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    // Hides the loading indicator after success, error and disposal alike.
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    mIView.doLicenseUpdateResult(response);
                }, mErrorHander);

    }
}

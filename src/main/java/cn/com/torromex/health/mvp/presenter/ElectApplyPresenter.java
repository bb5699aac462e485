/*
 * Backs the electronic certificate application screen. It loads categories and existing base info,
 * uploads a file, runs OCR on a license number, and submits or updates an application. Each method
 * builds one RxJava chain that runs the model call on io and delivers on the main thread. The
 * chain fails with "网络异常" when offline at subscribe time and stores its Disposable in mRxDispos
 * until doFinally clears it. The two loading methods check isTokenVolid before passing results on;
 * the upload, OCR, submit and update results go straight to the view, and every chain's errors go
 * to mErrorHander.
 */
package cn.com.torromex.health.mvp.presenter;

import android.text.TextUtils;

import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.mvp.contract.IElectApplyContract;
import cn.com.torromex.health.mvp.model.ElectApplyModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ElectApplyPresenter extends
        BasePresenter<IElectApplyContract.IElectApplyView, IElectApplyContract.IElectApplyModel> {

    /**
     * Binds the view to a new ElectApplyModel through inject; the request methods rely on that
     * pairing.
     */
    public ElectApplyPresenter(IElectApplyContract.IElectApplyView view) {
        inject(view, new ElectApplyModel());
    }

    /**
     * 获取分类列表
     */
    public void getCategory() {
        // The category list is fetched without a loading indicator and passed on only when
        // isTokenVolid accepts the response.
        mRxDispos = mIModel.getCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getCategoryResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 获取电子证基础信息
     */
    public void getElectBaseInfo() {
        // No loading indicator here; the response reaches getElectBaseInfoResult only if
        // isTokenVolid accepts it.
        mRxDispos = mIModel.getElectBaseInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    if (isTokenVolid(mIView, response)) {
                        mIView.getElectBaseInfoResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 文件上传
     */
    public void doUploadFile(String filePath, int applyType) {
        // applyType is not sent to the model. It only decides whether a loading indicator is
        // shown, and it is passed back to doUploadFileResult so the view can tell which upload
        // finished.
        mRxDispos = mIModel.doUploadFile(filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // Only applyType 258 shows the loading indicator, and the matching test in
                    // doFinally hides it. The two tests must stay equal, or the indicator is left
                    // up or hidden without being shown.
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
     * 提交OCR
     */
    public void doElectOcr(String licenseNo) {
        // The license number is the only input, and a loading indicator covers the whole request.
        mRxDispos = mIModel.doElectOcr(licenseNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    mIView.doElectOcrResult(response);
                }, mErrorHander);
    }

    /**
     * 电子证申请
     */
    public void doLicenseSumbit(String licenseNo, String name, String idCard,
                                String categoryCode, String realName, String levelC,
                                String levelC1, String levelC2, String levelC3,
                                String levelC4, String levelA, String level,
                                String medicalLic, String practiceCertificate, String registrationCertificate,
                                String recordNoRegistration, String recordNoAnnouncement, String recordNoLast,
                                String workName) {

        // All nineteen fields go to the model in parameter order, and a loading indicator covers
        // the request.
        mRxDispos = mIModel.doLicenseSumbit(licenseNo, name, idCard, categoryCode, realName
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
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    // Besides the response, the view gets a locally built ElectBaseInfo marking
                    // the application as under review. It has status 1, remark "审核中", the
                    // submitted categoryCode and realName, and idCard in the name field. Its level
                    // is level, or levelA when level is null or empty, so level "" with levelA
                    // "A2" gives "A2".
                    mIView.doLicenseSumbitResult(response, ElectBaseInfo.builder()
                            .status(1)
                            .remark("审核中")
                            .name(idCard)
                            .realName(realName)
                            .level(TextUtils.isEmpty(level) ? levelA : level)
                            .categoryCode(categoryCode)
                            .build()
                    );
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

        // Same nineteen fields and loading behaviour as doLicenseSumbit, but the view receives
        // only the response, with no locally built ElectBaseInfo.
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
                    mIView.dissLoading();
                    mRxDispos = null;
                })
                .subscribe(response -> {
                    mIView.doLicenseUpdateResult(response);
                }, mErrorHander);

    }
}

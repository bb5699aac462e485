/*
 * Loads the certificate categories for an application and, when UiConfigUtil.isElectBaseData() is
 * true, combines them with elect base info to preselect one category. A result that passes
 * isTokenVolid reaches getCategoryResult with the category response, a state flag and a file id;
 * without elect data the flag is false and the id is empty. With elect data, both requests run
 * through zip. The combining function reads one certified entry, narrows the category list to the
 * one whose code matches, and reports whether the entry counts. doUploadFile uploads one file with
 * a loading indicator around it.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.mvp.contract.ILicensesApplyContract.ILicensesApplyModel;
import cn.com.torromex.health.mvp.contract.ILicensesApplyContract.ILicensesApplyView;
import cn.com.torromex.health.mvp.model.LicensesApplyModel;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import kotlin.Triple;

public class LicensesApplyPresenter extends BasePresenter<ILicensesApplyView, ILicensesApplyModel> {
    public LicensesApplyPresenter(ILicensesApplyView IView) {
        inject(IView, new LicensesApplyModel());
    }

    public void getCategory() {
        if (!UiConfigUtil.isElectBaseData()) {
            mRxDispos = mIModel.getCategory()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    })
                    .doFinally(()->mRxDispos = null)
                    .subscribe(
                            result -> {
                                if (!isTokenVolid(mIView, result)) return;
                                mIView.getCategoryResult(result, false, "");
                            }, mErrorHander);
        } else {
            // zip waits for both answers and pairs them, and if either request fails the whole
            // chain goes to mErrorHander. The Triple carries the category response, the state flag
            // and the entry's photo id.
            mRxDispos = Observable.zip(mIModel.getCategory(), mIModel.getElectBaseInfo(), new BiFunction<CategoryResponse, ElectBaseInfoResponse, Triple<CategoryResponse, Boolean, String>>() {
                @Override
                public Triple<CategoryResponse, Boolean, String> apply(CategoryResponse categoryResponse, ElectBaseInfoResponse electBaseInfoResponse) throws Exception {
                    // An unsuccessful or empty category response is returned as it is, with false
                    // and an empty id.
                    if (categoryResponse.isSuccess() && !categoryResponse.getBody().isEmpty()) {
                        String code = "";
                        String fileId = "";
                        boolean state = false;
                        // a doctor entry only counts when its category is listed
                        boolean matchRequired = false;
                        // Only one role is examined: doctor if its list is non-empty, else nurse,
                        // else pharmacist, and only the first entry of that list. For example,
                        // with an empty doctor list and a nurse with status 2 and code "X", code
                        // becomes "X" and state becomes true; pharmacists are not looked at.
                        if (electBaseInfoResponse.getBody().getDOCTOR().isEmpty()) {
                            if (!electBaseInfoResponse.getBody().getNURSE().isEmpty()) {
                                try {
                                    ElectBaseInfoResponse.NURSE nurse = electBaseInfoResponse.getBody().getNURSE().get(0);
                                    // Only status 2 sets code, photo id and state, and any other
                                    // status leaves the defaults. An exception while reading the
                                    // entry is printed and also leaves them as they were.
                                    if (nurse.getStatus() == 2) {
                                        code = nurse.getCode();
                                        fileId = nurse.getPhotoUid();
                                        //存在已认证
                                        state = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!electBaseInfoResponse.getBody().getPHARMACIST().isEmpty()) {
                                try {
                                    ElectBaseInfoResponse.PHARMACIST pharmacist = electBaseInfoResponse.getBody().getPHARMACIST().get(0);
                                    if (pharmacist.getStatus() == 2) {
                                        code = pharmacist.getCode();
                                        fileId = pharmacist.getPhotoUid();
                                        state = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                ElectBaseInfoResponse.DOCTOR doctor = electBaseInfoResponse.getBody().getDOCTOR().get(0);
                                if (doctor.getStatus() == 2) {
                                    code = doctor.getCode();
                                    fileId = doctor.getPhotoUid();
                                    state = true;
                                    // A doctor entry stays certified only if its code also matches
                                    // a category, which is checked below.
                                    matchRequired = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //返回的数据
                        CategoryResponse.Category selectCategory = null;
                        if (state) {
                            try {
                                // The first category whose code equals the entry's code wins. An
                                // exception here, such as one from a category with a null code,
                                // clears state.
                                for (CategoryResponse.Category category : categoryResponse.getBody()) {
                                    if (category.getCode().equals(code)) {
                                        selectCategory = category;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                state = false;
                            }
                        }
                        // A match narrows the list in place to that single category. Without a
                        // match, a doctor entry loses its state, but a nurse or pharmacist entry
                        // keeps state true and the full list. For example, nurse code "X" with
                        // categories A and B gives state true and both categories.
                        if (selectCategory != null) {
                            categoryResponse.getBody().clear();
                            categoryResponse.getBody().add(selectCategory);
                        } else if (matchRequired) {
                            state = false;
                        }
                        // fileId is returned even when state was cleared above.
                        return new Triple<>(categoryResponse, state, fileId);
                    }
                    return new Triple<>(categoryResponse, false, "");
                }
            })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    })
                    .doFinally(()->mRxDispos = null)
                    .subscribe(
                            result -> {
                                // Only the category response is checked with isTokenVolid; the
                                // elect base info answer is not.
                                if (!isTokenVolid(mIView, result.component1())) return;
                                mIView.getCategoryResult(result.component1(), result.component2(), result.component3());
                            }, mErrorHander);
        }
    }

    public void doUploadFile(String filePath) {
        mRxDispos = mIModel.doUploadFile(filePath)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    // Loading is shown on subscribe and hidden in doFinally. The upload result
                    // goes to the view without an isTokenVolid check.
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(
                        result -> {
                            mIView.doUploadFileResult(result);
                        }, mErrorHander);
    }
}

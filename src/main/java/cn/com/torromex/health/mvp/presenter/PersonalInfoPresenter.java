/*
 * Backs the personal-information screen with five independent requests: loading the user profile,
 * looking up provinces and cities by parent id, saving edited info and uploading a new avatar from
 * a file path. Each builds its own RxJava chain with the model call on an IO thread and the view
 * callback on the main thread. Each stores its disposable in mRxDispos, so a later call replaces
 * the reference kept from an earlier one that is still running. Only the avatar upload shows a
 * loading indicator.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.IPersonalInfoContract;
import cn.com.torromex.health.mvp.model.PersonalInfoModel;
import cn.com.torromex.util.DeviceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PersonalInfoPresenter extends BasePresenter<IPersonalInfoContract.IPersonalInfoView, IPersonalInfoContract.IPersonalInfoModel> {

    public PersonalInfoPresenter(IPersonalInfoContract.IPersonalInfoView iView) {
        inject(iView, new PersonalInfoModel());
    }

    public void getUserInfo() {
        // The profile response reaches getUserInfoResult only when isTokenVolid(mIView, response)
        // returns true. Otherwise the success callback does nothing more.
        mRxDispos = mIModel.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(userResponse -> {
                    if (isTokenVolid(mIView, userResponse)){
                        mIView.getUserInfoResult(userResponse);
                    }
                }, mErrorHander);
    }

    public void getProvince(String parentId) {
        // The province and city lookups share this shape and differ only in their model call and
        // view callback. Neither shows a loading indicator.
        mRxDispos = mIModel.getProvince(parentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(locationResponse -> {
                    if (isTokenVolid(mIView, locationResponse)){
                        mIView.getProvinceResult(locationResponse);
                    }
                }, mErrorHander);
   }

    public void getCity(String parentId, String pid) {
        // pid is forwarded unchanged alongside parentId, and the results arrive in getCityResult.
        mRxDispos = mIModel.getCity(parentId, pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(locationResponse -> {
                    if (isTokenVolid(mIView, locationResponse)){
                        mIView.getCityResult(locationResponse);
                    }
                }, mErrorHander);
   }

    public void updatePersonalInfo(String info) {
        // info is sent as one string, exactly as the caller built it. The presenter neither parses
        // nor checks it.
        mRxDispos = mIModel.updatePersonalInfo(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)){
                        mIView.updateInfoResult(baseResponse);
                    }
                }, mErrorHander);
    }

    public void updateHeader(String path) {
        mRxDispos = mIModel.updateHeader(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    // The network check comes first, so the indicator appears only once the device
                    // is online. doFinally dismisses it after success, error or disposal.
                    mIView.showLoading(false, "上传头像");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) {
                        mIView.updateHeaderResult(baseResponse);
                    }
                }, mErrorHander);
    }
}

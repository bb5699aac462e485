/*
 * Backs real-name verification. It makes server calls through RealNameModel for face-verification
 * parameters, the verification result, user info, PIN setup, SMS sending and electronic licence
 * info, and it runs the face-verification SDK session itself. The server calls share one pattern:
 * a network check at subscription, the request on the IO scheduler, the result to the view on the
 * main thread only when isTokenVolid returns true, errors to mErrorHander, and mRxDispos cleared
 * in doFinally. openCloudFaceService logs in to WbCloudFaceVerifySdk, runs verification, and on
 * SDK success calls getFaceResult with the same order number. Every SDK failure is reported to the
 * view with a null response.
 */
package cn.com.torromex.health.mvp.presenter;

import android.os.Bundle;

import cn.com.torromex.health.mvp.contract.IRealNameContract;
import cn.com.torromex.health.mvp.model.RealNameModel;
import cn.com.torromex.util.DeviceUtil;

import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RealNamePresenter extends BasePresenter<IRealNameContract.IRealNameView, IRealNameContract.IRealNameModel> {

    public RealNamePresenter(IRealNameContract.IRealNameView iRealNameView) {
        inject(iRealNameView, new RealNameModel());
    }


    /**
     * 获取faceParam
     *
     * @param uName
     * @param uId
     */
    public void getFaceParam(String uName, String uId) {

        mRxDispos = mIModel.getFaceParam(uName, uId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.getFaceParamResult(baseResponse);
                }, mErrorHander);

    }

    /**
     * 启动人脸识别
     *
     * @param name
     * @param mOrderNO
     * @param idNo
     * @param userSign
     * @param version
     * @param bizToken
     */
    public void openCloudFaceService(String name, String mOrderNO, String idNo, String userSign, String version, String bizToken, String appId, FaceVerifyStatus.Mode mode, String countryCode) {
        // The SDK receives its parameters through this Bundle under the key inputData, and
        // isEnableLog turns its logging on.
        Bundle data = new Bundle(); //消息的bundle
        //将人脸核身接入参数bundle进行传递至SDK
        data.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(name, mOrderNO, idNo, userSign, version, bizToken, appId, mode, countryCode));
        data.putBoolean("isEnableLog", true);
        // initSdk needs the view's Activity. Verification only starts from onLoginSuccess, so a
        // failed login never opens the face check.
        WbCloudFaceVerifySdk.getInstance().initSdk(mIView.getActivity(), data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                //开始刷脸
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(mIView.getActivity(), new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // A local success is not final: the server is queried with the same order
                        // number, and its response decides what the view shows.
                        if (result.isSuccess()) {//刷脸成功
                            getFaceResult(mOrderNO);
                        } else {
                            WbFaceError wbFaceError = result.getError();
                            // A failed result without an error object is still reported as a
                            // failure instead of dereferencing null.
                            if (wbFaceError == null) {
                                mIView.getFaceResult(false, "sdk返回error为空", null);
                            } else {
                                // Errors from the compare-server domain report the liveness rate
                                // and similarity scores. Every other domain reports the SDK's
                                // getDesc text.
                                if (wbFaceError.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                    String errorMsg = "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity();
                                    mIView.getFaceResult(false, errorMsg, null);
                                } else {
                                    mIView.getFaceResult(false, "刷脸失败！" + wbFaceError.getDesc(), null);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                // The login callback can deliver a null error, so it is reported as a failure and
                // the domain check below is skipped.
                if (error == null) {
                    mIView.getFaceResult(false, "返回数据为空", null);
                    return;
                }
                //登录失败
                if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                    // The params domain marks bad input parameters. Any other login error gets the
                    // generic login-failed prefix.
                    mIView.getFaceResult(false, "传入参数有误！" + error.getDesc(), null);
                } else {
                    mIView.getFaceResult(false, "登录刷脸sdk失败！" + error.getDesc(), null);
                }
            }
        });
    }

    /**
     * 查询实名认证结果
     *
     * @param orderNO
     */
    public void getFaceResult(String orderNO) {
        mRxDispos = mIModel.getFaceResult(orderNO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) {
                        // Passes isSuccess and result_msg plus the full response, whereas the SDK
                        // failure paths above pass null for the response.
                        mIView.getFaceResult(baseResponse.isSuccess(), baseResponse.getResult_msg(), baseResponse);
                    }
                }, mErrorHander);
    }


    /**
     * 获取个人信息
     */
    public void getUserInfo() {
        mRxDispos = mIModel.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                    mIView.showLoading(false, "");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.getUserInfoResult(baseResponse);
                }, mErrorHander);
    }


    /**
     * 设置pin码
     */
    public void setPin(String pin) {
        // setPin, doSendPin and getElectBaseInfo run without a loading indicator, unlike the calls
        // above.
        mRxDispos = mIModel.setPin(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.setPinResult(baseResponse);
                }, mErrorHander);
    }


    /**
     * 发送短信验证码
     */
    public void doSendPin() {
        mRxDispos = mIModel.doSendPin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.doSendPinResult(baseResponse);
                }, mErrorHander);
    }

    /**
     * 获取电子证照基本信息
     */
    public void getElectBaseInfo() {
        mRxDispos = mIModel.getElectBaseInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) throw new Exception("网络异常");
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(baseResponse -> {
                    if (isTokenVolid(mIView, baseResponse)) mIView.getElectBaseInfoResult(baseResponse);
                }, mErrorHander);
    }


}

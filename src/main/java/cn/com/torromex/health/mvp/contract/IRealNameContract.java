/*
 * Covers setting a PIN, fetching user and electronic base info, and a face-check sequence. Each
 * model Observable emits the response type its like-named view callback accepts.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ElectBaseInfoResponse;
import cn.com.torromex.health.http.response.FaceParamResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IRealNameContract extends IContract {

    interface IRealNameView extends IView {
        void setPinResult(BaseResponse response);

        void getUserInfoResult(UserResponse response);

        void doSendPinResult(BaseResponse response);

        void getElectBaseInfoResult(ElectBaseInfoResponse response);

        void getFaceParamResult(FaceParamResponse response);

        /**
         * Besides the BaseResponse it also takes isLowVersion and errMsg, which the model's
         * getFaceResult does not emit, so the caller supplies them itself.
         */
        void getFaceResult(boolean isLowVersion,String errMsg, BaseResponse response);
    }

    interface IRealNameModel extends IModel {
        Observable<BaseResponse> setPin(String pin);

        Observable<UserResponse> getUserInfo();

        Observable<BaseResponse> doSendPin();

        Observable<ElectBaseInfoResponse> getElectBaseInfo();

        /**
         * Takes a userName and cardSn, while getFaceResult below takes only an authId.
         */
        Observable<FaceParamResponse> getFaceParam(String userName, String cardSn);

        Observable<BaseResponse> getFaceResult(String authId);
    }
}

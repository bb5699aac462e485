/*
 * Lists the user's seals and changes them. getSign fetches the list, and setDefaultSign and
 * cancelSign each act on one seal by its attachId.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.SignetResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ISignetContract extends IContract {

    interface ISignetView extends IView {
        void getSignResult(SignetResponse response);

        void setDefaultSignResult(BaseResponse response);

        void cancelSignResult(BaseResponse response);
    }

    interface ISignetModel extends IModel {
        Observable<SignetResponse> getSign();

        /**
         * Both changing calls identify the seal by attachId alone and emit a plain BaseResponse.
         */
        Observable<BaseResponse> setDefaultSign(String attachId);

        Observable<BaseResponse> cancelSign(String attachId);
    }
}

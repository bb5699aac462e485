/*
 * Creates a system-generated seal image and then applies for a seal. applySign submits a name, a
 * local filePath and a pin.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CreateImgResponse;
import cn.com.torromex.health.http.response.SignetApplyResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ISignetApplyContract extends IContract {

    interface ISignetApplyView extends IView {
        void createSysSignResult(CreateImgResponse response);

        void applySignResult(SignetApplyResponse response);
    }

    interface ISignetApplyModel extends IModel {
        Observable<CreateImgResponse> createSysSign();

        /**
         * filePath names a local file, which could be an image produced after createSysSign, and
         * the pin authorizes the application.
         */
        Observable<SignetApplyResponse> applySign(String name, String filePath, String pin);
    }
}

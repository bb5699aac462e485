/*
 * Loads the two settings shown on the sign-management screen, auto-sign info and PIN-free status.
 * Each has a no-argument model Observable and a view callback of the matching type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ISignManageContract extends IContract {

    interface ISignManageView extends IView {
        void getAutoSignInfoResult(AutoSignResponse response);

        void getFreeStatusResult(PinFreeStatusResponse response);
    }

    interface ISignManageModel extends IModel {
        Observable<AutoSignResponse> getAutoSignInfo();

        Observable<PinFreeStatusResponse> getFreeStatus();
    }
}

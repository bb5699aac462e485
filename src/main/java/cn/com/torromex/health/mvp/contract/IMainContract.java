/*
 * Declares three RxJava requests that take no arguments and three view callbacks, one for each
 * emitted type. The view cannot reach any response except through these callbacks.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：主页契约
 */
public interface IMainContract extends IContract {

    interface IMainModel extends IModel {

        Observable<OrgConfigResponse> getOrgConfig();

        Observable<SignCountResponse> getSignData();

        Observable<UserResponse> getUserInfo();
    }

    interface IMainView extends IView {

        void getOrgConfigResult(OrgConfigResponse response);

        void getSignDataResult(SignCountResponse response);

        void getUserInfoResult(UserResponse response);
    }
}

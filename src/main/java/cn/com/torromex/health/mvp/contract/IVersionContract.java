/*
 * Fetches version information: getVersionInfo emits a VersionResponse, and getVersionInfoResult
 * receives it.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.VersionResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IVersionContract extends IContract {
    interface IVersionView extends IView {
        void getVersionInfoResult(VersionResponse response);
    }

    interface IVersionModel extends IModel {
        Observable<VersionResponse> getVersionInfo();

    }
}

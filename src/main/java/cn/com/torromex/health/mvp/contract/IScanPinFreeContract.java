/*
 * Grants PIN-free authorization after showing a protocol and the org config. Two doPinAuthorize
 * overloads exist, and both results reach doPinAuthorizeResult together with an appId String.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.OrgConfigResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IScanPinFreeContract extends IContract {
    interface IScanPinFreeView extends IView {

        void getProtocolResult(String appId);

        void getOrgConfigResult(OrgConfigResponse response);

        /**
         * The appId String is passed back alongside the response, so the view can tell which
         * application the authorization was for.
         */
        void doPinAuthorizeResult(BaseResponse response, String appId);
    }

    interface IScanPinFreeModel extends IModel {
        Observable<ProtocolResponse> getProtocol(int appId);

        Observable<OrgConfigResponse> getOrgConfig();

        /**
         * Java picks this overload or the next one by argument count. This one has a period int,
         * and the next one has none.
         */
        Observable<BaseResponse> doPinAuthorize(String userId, int type, int period, String pin);

        Observable<BaseResponse> doPinAuthorize(String userId, int type, String pin);

        Observable<BaseResponse> doCheckPin(String pin);
    }
}

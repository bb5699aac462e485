/*
 * Loads protocol content for a web page. Both getProtocol overloads emit a ProtocolResponse for
 * getProtocolResult.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IWebContract extends IContract {
    interface IWebView extends IView {
        void getProtocolResult(ProtocolResponse response);
    }

    interface IWebModel extends IModel {
        Observable<ProtocolResponse> getProtocol(int appId);

        /**
         * This overload adds a url String, and Java selects it when two arguments are given.
         */
        Observable<ProtocolResponse> getProtocol(int appId, String url);

    }
}

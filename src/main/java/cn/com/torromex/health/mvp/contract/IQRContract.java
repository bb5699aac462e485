/*
 * Links one request to one result: getQrData turns a code String into an Observable
 * StringResponse, and getQrDataResult receives that response type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.StringResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IQRContract extends IContract {

    interface IQRView extends IView {
        void getQrDataResult(StringResponse response);
    }

    interface IQRModel extends IModel {
        Observable<StringResponse> getQrData(String code);
    }

}

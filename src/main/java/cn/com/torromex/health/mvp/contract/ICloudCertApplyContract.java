/*
 * Declares one request and its callback: getCAList takes no arguments and yields a CAResponse,
 * which the view's getCAResult takes.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CAResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ICloudCertApplyContract extends IContract {

    interface ICloudCertApplyView extends IContract.IView{
        /**
         * 获取CA机构列表回调
         */
        void getCAResult(CAResponse response);
    }

    interface ICloudCertApplyModel extends IContract.IModel{
        /**
         * 获取CA机构列表
         */
        Observable<CAResponse> getCAList();
    }
}

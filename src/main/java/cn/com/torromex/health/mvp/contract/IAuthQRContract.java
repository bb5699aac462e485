/*
 * Declares two requests. getQr takes no arguments and yields an AuthQrResponse. getQrCodeApply
 * starts an authorization for one doctorId and yields an AuthQrApplyResponse. The view has a
 * callback for each of the two response types.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AuthQrApplyResponse;
import cn.com.torromex.health.http.response.AuthQrResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IAuthQRContract extends IContract {

    interface IAuthQRView extends IContract.IView{
        /**
         * 获取待发起的授权列表回调
         */
        void getQrResult(AuthQrResponse response);
        /**
         * 获取二维码发起授权回调
         */
        void getQrCodeApplyResult(AuthQrApplyResponse response);
    }

    interface IAuthQRModel extends IContract.IModel{
        /**
         * 获取待发起的授权列表
         */
        Observable<AuthQrResponse> getQr();
        /**
         * 获取二维码发起授权
         */
        Observable<AuthQrApplyResponse> getQrCodeApply(String doctorId);
    }
}

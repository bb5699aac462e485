/*
 * Declares the requests for handling one authorization by id: fetching its detail, accepting or
 * rejecting it, and loading a CA certificate and protocol text. Every model method returns an
 * Observable, and the view has a callback for each result. Accept and reject both return
 * BaseResponse but report through separate callbacks.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IAuthDealContract extends IContract {

    interface IAuthDealView extends IContract.IView{
        /**
         * 获取授权详情回调
         */
        void getDetailResult(AuthDetailResponse response);
        /**
         * 接受授权回调
         */
        void doAuthAcceptResult(BaseResponse response);
        /**
         * 拒绝授权回调
         */
        void doAuthRejectResult(BaseResponse response);
        /**
         * 获取CA机构证书回调
         */
        void getCertResult(CertResponse response);
        /**
         * 获取协议信息回调
         */
        void getProtocolResult(ProtocolResponse response);
    }

    /**
     * doAuthAccept takes the id, an SMS code, a cellphone and a password, in that order.
     * doAuthReject takes only the id and a note. getCert is keyed by cardNo and getProtocol by an
     * int type.
     */
    interface IAuthDealModel extends IContract.IModel{
        /**
         * 获取授权详情
         */
        Observable<AuthDetailResponse> getDetail(String id);
        /**
         * 接受授权
         * @param cellphone 手机号
         * @param code 短信验证码
         */
        Observable<BaseResponse> doAuthAccept(String id,String code,String cellphone,String password);
        /**
         * 拒绝授权
         * @param id 授权id
         */
        Observable<BaseResponse> doAuthReject(String id,String note);

        /**
         * 获取CA机构证书
         */
        Observable<CertResponse> getCert(String cardNo);
        /**
         * 获取协议信息
         */
        Observable<ProtocolResponse> getProtocol(int type);
    }
}

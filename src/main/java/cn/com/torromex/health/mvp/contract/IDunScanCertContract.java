package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.BooleanResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.P1SignResponse;
import cn.com.torromex.health.http.response.P7SignResponse;
import cn.com.torromex.health.http.response.PinFreeStatusResponse;
import cn.com.torromex.health.http.response.ScanLoginSignResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * The query and login-sign calls have no view callback here. Only doQueryNoSign reports back,
 * through doQueryNoSignResult.
 */
public interface IDunScanCertContract extends IContract {

    interface IDunScanCertView extends IContract.IView{
        /**
         * 获取CA证书返回
         */
        void getCertResult(CertResponse response);
        /**
         * 获取CA签名返回
         */
        void doSignResult(SignDataResponse response);
        /**
         * 获取CA免PIN状态
         */
        void getFreeStatusResult(PinFreeStatusResponse response);
        /**
         * 扫码登录
         */
        void doLoginResult(BaseResponse response);

        /**
         * Pairs with doQueryNoSign and receives a BooleanResponse.
         */
        void doQueryNoSignResult(BooleanResponse response);
    }

    /**
     * signServer is a String, "0" normal or "1" multi-certificate. doP7Sign and doP1Sign share the
     * order message, unqid, signServer, signType. signType is the String "1" for P7 or "2" for P1.
     * getLoginSignCheck takes unqid, signServer, loginIdent, loginSign, serviceIdent, in that
     * order.
     */
    interface IDunScanCertModel extends IContract.IModel{
        /**
         * 获取CA证书
         * @param signServer 0正常 1多证书
         */
        Observable<CertResponse> getCert(String unqid, String signServer);
        /**
         * CA签名
         * @param message 签名原文
         * @param signType 签名类型 1P7 2P1
         * @param unqid unqId
         */
        Observable<SignDataResponse> doP7Sign(String message, String unqid, String signServer, String signType);
        /**
         * CA签名
         * @param message 签名原文
         * @param signType 签名类型 1P7 2P1
         * @param unqid unqId
         */
        Observable<SignDataResponse> doP1Sign(String message, String unqid, String signServer, String signType);
        /**
         * 查询P7签名结果
         */
        Observable<P7SignResponse> doQueryP7Sign(String uuid);
        /**
         * 查询P1签名结果
         */
        Observable<P1SignResponse> doQueryP1Sign(String uuid);

        /**
         * Takes a uuid, like doQueryP7Sign and doQueryP1Sign, and answers with a BooleanResponse.
         */
        Observable<BooleanResponse> doQueryNoSign(String uuid);
        /**
         * 获取CA免PIN状态
         */
        Observable<PinFreeStatusResponse> getFreeStatus();
        /**
         * 获取扫码登录签名原文
         */
        Observable<ScanLoginSignResponse> getLoginSign(String message);
        /**
         * 扫码登录验证
         * @param unqid unqId
         * @param loginIdent 扫描登录ident
         * @param loginSign 登录签名
         * @param signServer 0正常 1多证书
         */
        Observable<BaseResponse> getLoginSignCheck(String unqid, String signServer, String loginIdent, String loginSign, String serviceIdent);
    }
}

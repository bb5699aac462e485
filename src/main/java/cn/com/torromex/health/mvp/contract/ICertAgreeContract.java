/*
 * Declares loading protocol text by int type and saving a user's agreement to it, with a view
 * callback for each response type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface ICertAgreeContract extends IContract {

    interface ICertAgreeView extends IContract.IView{
        /**
         * 获取协议信息
         */
        void getProtocolResult(ProtocolResponse response);
        /**
         * 协议授权保存后返回
         */
        void doSaveAgreeResult(CertAgreeResponse response);
    }

    /**
     * doSaveAgree takes seven strings in a fixed order: orgCode, protocolType, cardNo, userCode,
     * cellphone, orgName, id. The types cannot catch two of them being swapped.
     */
    interface ICertAgreeModel extends IContract.IModel{
        /**
         * 获取协议信息
         */
        Observable<ProtocolResponse> getProtocol(int type);
        /**
         * 协议授权保存后返回
         * @param protocolType 协议编号
         * @param orgName 机构名称
         */
        Observable<CertAgreeResponse> doSaveAgree(String orgCode, String protocolType, String cardNo,String userCode,String cellphone, String orgName, String id);
    }
}

/*
 * Declares sending an authorization invite, plus a CA certificate lookup by cardNo and a protocol
 * lookup by int type. Each model Observable has a view callback for its response type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface IAuthInviteContract extends IContract {

    interface IAuthInviteView extends IContract.IView{
        /**
         * 发送授权邀请回调
         */
        void doInviteGranteeResult(BaseResponse response);
        /**
         * 获取CA机构证书
         */
        void getCertResult(CertResponse response);
        /**
         * 获取协议信息
         */
        void getProtocolResult(ProtocolResponse response);
    }

    /**
     * The serviceType parameter of doInviteGrantee carries Signatory entries, not type codes. It
     * must be a concrete ArrayList, unlike the List that IAuthApplyContract's doApplyAuth accepts.
     */
    interface IAuthInviteModel extends IContract.IModel{
        /**
         * 发送授权邀请
         * @param serviceType 服务类型列表
         * @param cardNo 证件号码
         * @param cellphone 手机号码
         */
        Observable<BaseResponse> doInviteGrantee(ArrayList<Signatory> serviceType,String username,String cardNo,String cellphone);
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

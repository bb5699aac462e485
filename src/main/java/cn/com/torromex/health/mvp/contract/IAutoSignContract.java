/*
 * Declares the calls for signing without a PIN: reading its status, loading protocol text,
 * activating it by fingerprint or password, closing it, verifying certificate info, and activating
 * it through a CA-signed login. The model has six methods but the view has only four callbacks, so
 * getCertUN and doDunActiveAutoSign have no callback in this contract.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AutoSignResponse;
import cn.com.torromex.health.http.response.CertUNResponse;
import cn.com.torromex.health.http.response.ProtocolResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IAutoSignContract extends IContract {

    /**
     * getProtocolResult takes a String, not the ProtocolResponse that getProtocol emits, so the
     * content has to be taken out of the response first. doActiveAutoSignResult also receives the
     * activation type along with the response.
     */
    interface IAutoSignView extends IContract.IView{
        /**
         * 获取免CA签名状态
         */
        void getAutoSignInfoResult(AutoSignResponse response);
        /**
         * 获取协议信息
         * @param result 协议内容
         */
        void getProtocolResult(String result);
        /**
         * 激活免PIN签名返回
         * @param type 激活方式 1 指纹登录  2 密码
         */
        void doActiveAutoSignResult(BaseResponse response,int type);
        /**
         * 关闭免PIN签名返回
         */
        void doCloseAutoSignResult(BaseResponse response);
    }

    interface IAutoSignModel extends IContract.IModel{
        /**
         * 获取免CA签名状态
         */
        Observable<AutoSignResponse> getAutoSignInfo();
        /**
         * 获取协议信息
         */
        Observable<ProtocolResponse> getProtocol(int type);
        /**
         * 激活免PIN签名
         * @param type 激活方式 1 指纹登录  2 密码
         */
        Observable<BaseResponse> doActiveAutoSign(String pwd,int type,String unqid);
        /**
         * 关闭免CA签名
         */
        Observable<BaseResponse> doCloseAutoSign(String unqid);
        /**
         * 证件信息验证
         * @param pluginCert 0 ca  1 单独server证书
         */
        Observable<CertUNResponse> getCertUN(String pluginCert, String certUniqueIdent);
        /**
         * 激活免CA签名(通过CA证书登录CA服务校验)
         */
        Observable<BaseResponse> doDunActiveAutoSign(String unqid, int loginType, String signData);
    }
}

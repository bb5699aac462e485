/*
 * MVP contract for document signing: listing documents with filters, fetching document types and
 * per-status signature counts, batch-signing documents, and downloading voice files. Model methods
 * return RxJava Observables with matching view callbacks. The voice download emits raw bytes, but
 * downloadVoiceResult takes a SignData record and a path string, so reporting a finished download
 * needs a file path and the related record, not the bytes.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.DocTypeResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.SignDatasResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import java.util.List;

public interface ISignatureContract extends IContract {

    interface ISignatureView extends IContract.IView{

        /**
         * 获取文档列表回调
         * @param response
         */
        void getSignatureDataResult(SignDatasResponse response);

        /**
         * 获取文档类型回调
         * @param response
         */
        void getDocTypeResult(DocTypeResponse response);

        /**
         * 获取签名各数量回调
         * @param response
         */
        void getSignDataResult(SignCountResponse response);

        /**
         * 文档签名回调
         * @param response
         */
        void doBatchSignResult(BaseResponse response);

        /**
         * 语音文件下载回调
         * @param response
         */
        void downloadVoiceResult(SignData response, String path);

    }

    /**
     * The four int filters of getSignatureData (docType, time, timeType, uDepartId) cannot be null
     * or omitted, so every call must pass a value for each. doBatchSign signs every id in
     * signDocIds with one certificate password. Its signType is a String even though the
     * documented codes are numbers, so a handwritten signature is requested as "15".
     */
    interface ISignatureModel extends IContract.IModel{

        /**
         * 获取文档列表
         * @param timeType
         * @return
         */
        Observable<SignDatasResponse> getSignatureData(String docId,
                                                       int docType,
                                                       String srcVoice,
                                                       int time,
                                                       int timeType,
                                                       int uDepartId);

        /**
         * 获取文档类型
         * @return
         */
        Observable<DocTypeResponse> getDocType();

        /**
         * 获取签名各数量
         * @return
         */
        Observable<SignCountResponse> getSignData();

        /**
         * 文档签名
         * @param signDocIds 文档ids
         * @param certPwd 证书密码
         * @param signType 签名类型 14- 拼图签 15-手写签 16-手机慧眼平台
         * @return
         */
        Observable<BaseResponse> doBatchSign(List<String> signDocIds,
                                             String certPwd,
                                             String signType);

        /**
         * 语音文件下载
         * @param voiceFileUrl
         * @return
         */
        Observable<byte[]> downloadVoice(String voiceFileUrl);

    }

}

/*
 * Declares one request and its callback: doApplyAuth sends a list of Signatory entries with an
 * organName and yields a BaseResponse, which the view's doApplyAuthResult takes.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

import java.util.List;

public interface IAuthApplyContract extends IContract {

    interface IAuthApplyView extends IContract.IView{
        /**
         * 申请授权回调
         */
        void doApplyAuthResult(BaseResponse response);
    }

    interface IAuthApplyModel extends IContract.IModel{
        /**
         * 申请授权
         */
        Observable<BaseResponse> doApplyAuth(List<Signatory> signatories,String organName);
    }
}

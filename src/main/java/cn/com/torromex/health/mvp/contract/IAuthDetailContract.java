/*
 * Declares the requests behind one authorization's detail: its detail by id, a paged list of its
 * data by id with page and limit, and ending it by id. Each has a matching view callback that
 * takes the same response type.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AuthDataBaseResponse;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IAuthDetailContract extends IContract {

    interface IAuthDetailView extends IContract.IView{
        /**
         * 获取授权详情回调
         */
        void getDetailResult(AuthDetailResponse response);
        /**
         * 获取授权数据调用
         */
        void getAuthDataBaseResult(AuthDataBaseResponse response);
        /**
         * 终止授权回调
         */
        void doAuthTerminateResult(BaseResponse response);
    }

    /**
     * All three model methods are keyed by the same id string.
     */
    interface IAuthDetailModel extends IContract.IModel{
        /**
         * 获取授权详情
         */
        Observable<AuthDetailResponse> getDetail(String id);
        /**
         * 获取授权数据
         */
        Observable<AuthDataBaseResponse> getAuthDataBase(String id,int page,int limit);
        /**
         * 终止授权
         */
        Observable<BaseResponse> doAuthTerminate(String id);
    }
}

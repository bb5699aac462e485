/*
 * Declares two paged record queries, one for grants made and one for grants received. Each takes
 * page and limit arguments and has a matching view callback. Both queries use the same response
 * type, AuthResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.AuthResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

public interface IAuthContract extends IContract {

    interface IAuthView extends IContract.IView{
        /**
         * 获取授权记录(我的授权)
         */
        void getGrantRecordResult(AuthResponse response);
        /**
         * 获取被授权记录(授权我的)
         */
        void getGrantedRecordResult(AuthResponse response);
    }

    interface IAuthModel extends IContract.IModel{
        /**
         * 获取授权记录(我的授权)
         */
        Observable<AuthResponse> getGrantRecord(int page, int limit);
        /**
         * 获取被授权记录(授权我的)
         */
        Observable<AuthResponse> getGrantedRecord(int page, int limit);
    }
}

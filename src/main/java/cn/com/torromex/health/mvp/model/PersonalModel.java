/*
 * Sends the logout request for the current session, passing the saved authorization token to the
 * Api and returning the call as an Observable.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.mvp.contract.IPersonalContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

/**
 * 描述：我的Model
 */
public class PersonalModel  implements IPersonalContract.IPersonalModel{

    @Override
    public Observable<BaseResponse> doLoginOut() {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // Only the token is sent; this model clears no local state, so the caller must handle what
        // happens after logout.
        return api.doLoginOut(token);
    }

    @Override
    public void onDestroy() {

    }
}

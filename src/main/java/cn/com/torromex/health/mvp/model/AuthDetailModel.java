/*
 * Serves the authorisation detail screen: a paged data list, the detail record and a terminate
 * action. All three go to Config.QRDOMAIN with the stored AUTHORIZATION token. No method here
 * reads USERORG, because every id comes from the caller.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.AuthDataBaseResponse;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.mvp.contract.IAuthDetailContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class AuthDetailModel implements IAuthDetailContract.IAuthDetailModel {
    @Override
    public Observable<AuthDataBaseResponse> getAuthDataBase(String authId, int page, int size) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // page and size are forwarded as given, and no paging range is checked here.
        return api.getAuthDataBase(token,authId,page,size);
    }

    @Override
    public Observable<AuthDetailResponse> getDetail(String userId) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // The id named userId goes into the same argument slot that AuthDealModel fills with an
        // authorisation id.
        return api.getAuthDetail(token,userId);
    }

    @Override
    public Observable<BaseResponse> doAuthTerminate(String authId) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        return api.doAuthTerminate(token,authId);
    }

    @Override
    public void onDestroy() {

    }
}

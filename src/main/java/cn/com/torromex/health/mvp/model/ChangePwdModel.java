/*
 * Submits a password change with the old and new password and the stored AUTHORIZATION token,
 * through the default Retrofit instance.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.mvp.contract.IChangePwdContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class ChangePwdModel implements IChangePwdContract.IChangePwdModel {
    @Override
    public Observable<BaseResponse> doChangePwd(String oldPwd,String newPwd) {
        String token =SPUtil.get("AUTHORIZATION",String.class);
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        // Passwords go through as given; no length or match check happens here.
        return api.doChangePwd(token,oldPwd,newPwd);
    }

    @Override
    public void onDestroy() {

    }
}

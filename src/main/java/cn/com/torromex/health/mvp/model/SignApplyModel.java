/*
 * Supports applying for a seal or signature. createSysSign asks the server to generate a system
 * signature image using only the token. applySign then submits a chosen file name, image data and
 * seal type for the stored organization. Both read the authorization token from SPUtil, use the
 * default Retrofit instance and return unsent Observables.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.CreateImgResponse;
import cn.com.torromex.health.http.response.SignetApplyResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ISignApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class SignApplyModel implements ISignApplyContract.ISignApplyModel {

    @Override
    public Observable<CreateImgResponse> createSysSign() {
        String token= SPUtil.get("AUTHORIZATION",String.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // No organization id is sent, so the generated signature depends only on the token's user.
        return api.doCreateSign(token);
    }

    @Override
    public Observable<SignetApplyResponse> applySign(String fileName, String imgFile, String sealType) {
        String token= SPUtil.get("AUTHORIZATION",String.class);
        UserOrgResponse.UserOrg userOrg=SPUtil.get("USERORG",UserOrgResponse.UserOrg.class);
        Api api= RetrofitUtils.getRetrofit().create(Api.class);
        // imgFile is passed as a String, not as a multipart file, and the org id is appended after
        // sealType.
        return api.doApplySign(token,fileName,imgFile,sealType,userOrg.getId());
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Applies for and activates electronic licences, passing the stored token through getRetrofit()
 * without building any request body.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ILicensesStateContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class LicensesStateModel implements ILicensesStateContract.ILicensesStateModel {

    /**
     * 申请电子证照
     */
    @Override
    public Observable<BaseResponse> doApplyLicenses(String ciId, String type, String certLevel) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String userOrgId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // Applying also needs the stored organisation and a certLevel, while doApplyElect sends
        // only the token, ciId and type. If the "USERORG" lookup returns null, this method throws
        // before the request exists.
        return RetrofitUtils.getRetrofit().create(Api.class).doApplyLicenses(token, ciId, type, userOrgId, certLevel);
    }

    /**
     * 激活电子证照
     */
    @Override
    public Observable<BaseResponse> doApplyElect(String ciId, String type) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doApplyElect(token, ciId, type);
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Sends an authorisation request for a list of signatories to the Config.QRDOMAIN service. Their
 * user ids are joined into one comma-separated string and sent with the stored token and
 * organisation id.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.IAuthApplyContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.util.List;

public class AuthApplyModel implements IAuthApplyContract.IAuthApplyModel {
    @Override
    public Observable<BaseResponse> doApplyAuth(List<Signatory> datas,String msg) {
        // Joins user ids with commas and no trailing comma, so ids 7, 9, 12 give "7,9,12", and an
        // empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < datas.size() ; i++) {
            if(i < (datas.size() -1)){
                builder.append(datas.get(i).getUserId()).append(",");
            }else {
                builder.append(datas.get(i).getUserId());
            }
        }
        String token =SPUtil.get("AUTHORIZATION",String.class);
        String authId = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        Api api = RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
        // msg is passed through unchanged as the last argument.
        return api.getAuthTee(token,authId,builder.toString(),msg);
    }

    @Override
    public void onDestroy() {

    }
}

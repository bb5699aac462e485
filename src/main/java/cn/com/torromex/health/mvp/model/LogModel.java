/*
 * Reads the operation log for the current organisation: a paged list between two times, one
 * entry's details, and its PDF. All three go to the Retrofit for Config.QRDOMAIN with the stored
 * token; only the list also needs the stored organisation.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LogDetailsResponse;
import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.contract.ILogContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class LogModel implements ILogContract.ILogModel {

    @Override
    public Observable<LogResponse> getLogList(String startTime, String endTime, int pageNo, int pageSize) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        String userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        // startTime, endTime, pageNo and pageSize pass through unchanged, with no checks or
        // conversion here.
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getLogList(token, userOrg, startTime, endTime, pageNo, pageSize);
    }

    @Override
    public Observable<ResponseBody> getPdf(String pdfId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getPdfFile(token, pdfId);
    }

    @Override
    public Observable<LogDetailsResponse> getLogDetails(String logId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class).getLogDetails(token, logId);
    }

    @Override
    public void onDestroy() {

    }
}

/*
 * Fetches the form of an organisation's electronic licence by its ci id, sending the stored
 * "AUTHORIZATION" token through getRetrofit(). It keeps no state.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.OrgCiResponse;
import cn.com.torromex.health.mvp.contract.ILicenseOrgScanContract;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

public class LicenseOrgScanModel implements ILicenseOrgScanContract.ILicenseOrgScanModel {

    /**
     * 扫描企业电子证照
     *
     * @param ciId ci_id
     */
    @Override
    public Observable<OrgCiResponse> doFetchCiOrgForm(String ciId) {
        String token = SPUtil.get("AUTHORIZATION", String.class);
        return RetrofitUtils.getRetrofit().create(Api.class).doFetchCiOrgForm(token, ciId);
    }

    @Override
    public void onDestroy() {

    }
}

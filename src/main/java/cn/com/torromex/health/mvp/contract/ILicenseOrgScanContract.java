/*
 * Declares one RxJava request that takes a code and emits an OrgCiResponse, and one view callback
 * that accepts an OrgCiResponse.
 */
package cn.com.torromex.health.mvp.contract;

import cn.com.torromex.health.http.response.OrgCiResponse;
import cn.com.torromex.mvp.IContract;

import io.reactivex.Observable;

/**
 * 描述：执业证信息契约
 */
public interface ILicenseOrgScanContract extends IContract {

    interface ILicenseOrgScanModel extends IModel {

        Observable<OrgCiResponse> doFetchCiOrgForm(String code);
    }

    interface ILicenseOrgScanView extends IView {

        void doFetchCiOrgFormResult(OrgCiResponse response);
    }
}

/*
 * Meets the licence PIN contract with only an empty onDestroy and makes no requests.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.mvp.contract.ILicensesPwdContract;

public class LicensesPwdModel implements ILicensesPwdContract.ILicensesPwdModel {

    @Override
    public void onDestroy() {

    }
}

/*
 * Meets the certificate-login contract with only an empty onDestroy and makes no requests.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.mvp.contract.ILoginCertContract;

public class LoginCertModel implements ILoginCertContract.ILoginCertModel {

    @Override
    public void onDestroy() {

    }
}

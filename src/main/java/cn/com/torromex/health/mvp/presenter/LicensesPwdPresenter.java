/*
 * Binds the license password view to a new LicensesPwdModel through inject. This class adds no
 * requests of its own.
 */
package cn.com.torromex.health.mvp.presenter;

import cn.com.torromex.health.mvp.contract.ILicensesPwdContract;
import cn.com.torromex.health.mvp.model.LicensesPwdModel;

public class LicensesPwdPresenter extends BasePresenter<ILicensesPwdContract.ILicensesPwdView, ILicensesPwdContract.ILicensesPwdModel> {

    public LicensesPwdPresenter(ILicensesPwdContract.ILicensesPwdView iView) {
        inject(iView, new LicensesPwdModel());
    }

}

// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

public interface ICertInfoReturnListener {
    void onSuccess(CertInfoDataBean data);

    void onError(String errorCode);
}

// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

public class BusinessModelRSAimpl extends BaseBusinessModel {

    public BusinessModelRSAimpl(Context context, String ip, String appKey) {
        super(context, ip, appKey);
    }
}

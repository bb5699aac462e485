// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import quatetix.saas.mobileshield.sdk.NotBuilt;

public class BusinessModelSM2impl extends BaseBusinessModel {

    public BusinessModelSM2impl(Context context, String ip, String appKey) {
        super(context, ip, appKey);
    }

    public static String getDeviceID(Context context) {
        throw NotBuilt.error();
    }
}

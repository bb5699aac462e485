// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.List;

public interface BatchSignListener {
    void onError(int code, String message);

    /** The PKCS#7 signatures (Base64), one per item in order. */
    default void onSuccess(List<String> signatures) {
    }
}

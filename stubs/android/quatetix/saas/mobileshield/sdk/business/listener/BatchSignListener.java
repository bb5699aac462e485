// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.listener;

public interface BatchSignListener {
    void onError(int code, String message);
}

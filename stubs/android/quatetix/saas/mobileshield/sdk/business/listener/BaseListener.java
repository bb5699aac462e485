// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.listener;

public interface BaseListener {
    void onSuccess(String result) throws Exception;

    void onError(String errorCode);
}

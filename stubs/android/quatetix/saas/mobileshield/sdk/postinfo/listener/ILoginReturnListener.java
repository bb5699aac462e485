// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ILoginReturnListener {
    void onSuccess() throws Exception;

    void onError(String errorCode);
}

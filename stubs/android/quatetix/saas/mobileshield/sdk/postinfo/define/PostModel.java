// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.postinfo.define;

import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/** Calls to the shield service; keyType is SCCACertAlgType.getVal(), algType SCCACertAlgType.getAlgType(). */
public interface PostModel {
    void register(String userTag, String realIp, String phoneNo, String email, String extraInfo, ILoginReturnListener listener) throws Exception;

    void canRegisterUser(String userTag, ILoginReturnListener listener) throws Exception;

    void recordCert(String userTag, int keyType, String algType, int recordType, String encKeyType, String base64Cert, String guid,
                    ILoginReturnListener listener) throws Exception;

    void getCert(String userTag, int keyType, String algType, ICertInfoReturnListener listener) throws Exception;

    void getCertInfo(String userTag, int keyType, String algType, ICertListReturnListener listener) throws Exception;
}

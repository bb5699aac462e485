// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.postinfo.define;

import android.content.Context;

import quatetix.saas.mobileshield.sdk.NotBuilt;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

public class PostModelimpl implements PostModel {
    private final Context context;
    private final String ip;
    private final String appKey;

    public PostModelimpl(Context context, String ip, String appKey) {
        this.context = context;
        this.ip = ip;
        this.appKey = appKey;
    }

    @Override
    public void register(String userTag, String realIp, String phoneNo, String email, String extraInfo, ILoginReturnListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void canRegisterUser(String userTag, ILoginReturnListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void recordCert(String userTag, int keyType, String algType, int recordType, String encKeyType, String base64Cert, String guid,
                           ILoginReturnListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void getCert(String userTag, int keyType, String algType, ICertInfoReturnListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }

    @Override
    public void getCertInfo(String userTag, int keyType, String algType, ICertListReturnListener listener) {
        listener.onError(NotBuilt.MESSAGE);
    }
}

package cn.com.torromex.health;

import java.time.Duration;

import cn.com.torromex.health.http.response.ApplyCertResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import platform.PlatformServer;

import static org.junit.Assert.assertTrue;

/** Shared steps for tests of cloud certificates (kept with their key on the server). */
public final class CloudFixture {

    private CloudFixture() {
    }

    /**
     * For the logged-in user (AppTestBase.loginAs) in the stored organisation: the server's CA issues a
     * one-year cloud certificate from caId, as CertStateActivity asks for it. Returns the certificate's id.
     */
    public static String cloudCert(String caId) {
        return cloudCert(caId, 0);
    }

    /** The same, issued daysAgo days before today (the server's clock set back while it issues). */
    public static String cloudCert(String caId, int daysAgo) {
        PlatformServer.advanceClock(Duration.ofDays(-daysAgo));
        try {
            ApplyCertResponse issued = AppTestBase.api().doApplyCert(AppTestBase.token(),
                    "1", caId, "1", SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId()).blockingFirst();
            assertTrue(issued.getResult_msg(), issued.isSuccess());
            return issued.getBody().getCertId();
        } finally {
            PlatformServer.advanceClock(Duration.ofDays(daysAgo));
        }
    }

    /** Asserts that the server holds this certificate PIN for the logged-in user. */
    public static void checkPin(String pin) {
        RequestBody body = RequestBody.create("{\"pin\":\"" + pin + "\"}", MediaType.get("application/json"));
        BaseResponse checked = AppTestBase.api().doCheckPin(AppTestBase.token(), body).blockingFirst();
        assertTrue(checked.getResult_msg(), checked.isSuccess());
    }
}

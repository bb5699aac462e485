/*
 * Checks that PKCS#7 signatures the shield makes under the PIN verify against the device
 * certificate the server issued, and that a wrong PIN is refused both by the shield and by the
 * server's PIN check. Each test logs in and enrols a certificate through ShieldFixture.deviceCert
 * first, because the shield holds no key for that CA's user name before it. Signing then goes
 * through ShieldFixture.shield, whose callback answers before the call returns. listed() reads the
 * device's certificates back from the server, and verifies() checks a detached signature over DOC
 * with Bouncy Castle.
 */
package cn.com.torromex.health;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.util.DeviceUtil;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static cn.com.torromex.health.ShieldFixture.shield;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing with the mobile shield (DunService over the SDK replacement), against the server's CA. */
@RunWith(RobolectricTestRunner.class)
public class ShieldTest extends AppTestBase {
    /**
     * The bytes that are signed. The shield is given them as a UTF-8 string, and verifies() uses
     * these same bytes as the detached content, so both sides must encode alike or no signature
     * verifies.
     */
    private static final byte[] DOC = "出院小结 2024-06-02".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aP7FromTheShieldVerifiesAgainstTheCertificateTheServerIssued() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        // The user name selects the key made for ca1, and the shield signs the document's text
        // with it under PIN.
        String p7 = shield(cb -> DunService.getInstance().signPkcs7WithUserName(UserDunUtil.getUserName("ca1"),
                SCCACertAlgType.SM2(), new String(DOC, StandardCharsets.UTF_8), PIN, cb));
        // Only ca1's certificate has been enrolled at this point, so the first one listed for the
        // device is taken as ca1's.
        Cert issued = listed().get(0);
        assertTrue(verifies(p7, issued.getCert()));

        // the same document signed with another key (a second certificate's) does not verify against the first
        ShieldFixture.deviceCert("ca2");
        // A second key, under ca2's user name. Its certificate is expected second in the server's
        // list.
        String other = shield(cb -> DunService.getInstance().signPkcs7WithUserName(UserDunUtil.getUserName("ca2"),
                SCCACertAlgType.SM2(), new String(DOC, StandardCharsets.UTF_8), PIN, cb));
        assertTrue(verifies(other, listed().get(1).getCert()));
        // Shows that verification depends on the key: ca2's signature checked against ca1's
        // certificate must come back false, not throw.
        assertFalse(verifies(other, issued.getCert()));
    }

    @Test
    public void aWrongPinIsRefusedByTheShieldAndByTheServer() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        String[] error = new String[1];
        // Called directly rather than through shield(), which would fail the test on the error
        // expected here. The callback records either outcome, so a success shows up as a
        // mismatching "signed: ..." text.
        DunService.getInstance().signPkcs7WithUserName(UserDunUtil.getUserName("ca1"), SCCACertAlgType.SM2(), "x", "654321", new CallBack() {
            @Override
            public void onSuccess(String message) {
                error[0] = "signed: " + message;
            }

            @Override
            public void onError(String e) {
                error[0] = e;
            }
        });
        // The shield's error code for this refusal, compared as exact text. It is already set
        // because shield calls answer before they return.
        assertEquals("0x00000050", error[0]);
        // The PIN check answers a wrong PIN through onSuccess with the text "false", so shield()
        // returns that text instead of failing.
        assertEquals("false", shield(cb -> DunService.getInstance().pinCheckWithUsername(UserDunUtil.getUserName("ca1"),
                SCCACertAlgType.SM2(), "654321", cb)));

        // The server compares this PIN with the one deviceCert set through api/cert/setPin, here
        // for organisation o1.
        okhttp3.RequestBody body = okhttp3.RequestBody.create("{\"orgId\":\"o1\",\"pin\":\"654321\"}", okhttp3.MediaType.get("application/json"));
        cn.com.torromex.http.response.BaseResponse refused = hospitalApi().doCheckPin(token(), body).blockingFirst();
        assertFalse(refused.isSuccess());
        assertEquals("PIN码错误", refused.getResult_msg());
    }

    private static java.util.List<Cert> listed() {
        // The certificates the server lists for this device's id, under the same "1" that
        // deviceCert applied with.
        return hospitalApi().getDunCertList(token(), "1", DeviceUtil.getDeviceID()).blockingFirst().getBody();
    }


    /** Whether the (detached) P7 verifies over DOC with the certificate's key. */
    private static boolean verifies(String p7, String cert) throws Exception {
        // The signature is detached, so DOC is supplied as the signed content. The P7 itself
        // arrives Base64-encoded.
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(DOC), Base64.getDecoder().decode(p7));
        // Only the first signer is checked. A P7 from the shield is expected to carry exactly one.
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        try {
            // The verifier is built from the server's certificate, not from any certificate
            // carried inside the P7. A signature by another key therefore fails here.
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider())
                    .build(new X509CertificateHolder(Base64.getDecoder().decode(cert))));
        } catch (org.bouncycastle.cms.CMSException e) {
            // A CMS failure during verification counts as not verifying, so the foreign-key case
            // yields false.
            return false;
        }
    }
}

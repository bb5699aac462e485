// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** RSA-2048 keys; signatures PKCS#1 v1.5 (SHA-256 unless the hash algorithm names another). */
public class BusinessModelRSAimpl extends BaseBusinessModel {

    public BusinessModelRSAimpl(Context context, String ip, String appKey) {
        super(context, ip, appKey);
    }

    @Override
    KeyPair newKeyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", BC);
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    @Override
    String keyAlgorithm() {
        return "RSA";
    }

    /** SubjectPublicKeyInfo DER. */
    @Override
    byte[] exportPublicKey(PublicKey key) {
        return key.getEncoded();
    }

    @Override
    PublicKey importPublicKey(byte[] key) throws Exception {
        return KeyFactory.getInstance("RSA", BC).generatePublic(new X509EncodedKeySpec(key));
    }

    @Override
    String signatureAlgorithm(String hashAlg) {
        return (hashAlg == null || hashAlg.isEmpty() || "SM3".equalsIgnoreCase(hashAlg) ? "SHA256" : hashAlg.replace("-", "")) + "withRSA";
    }

    /** The data is signed as given (SHA-256 with RSA). */
    @Override
    byte[] signHash(PrivateKey key, byte[] hash) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA", BC);
        s.initSign(key);
        s.update(hash);
        return s.sign();
    }

    @Override
    boolean verifyHash(PublicKey key, byte[] hash, byte[] signature) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA", BC);
        s.initVerify(key);
        s.update(hash);
        return s.verify(signature);
    }
}

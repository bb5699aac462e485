// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;

/**
 * Shared body of the SM2 and RSA models on BouncyCastle (its provider instance, never looked up by
 * name: under Robolectric Conscrypt comes first). Keys live in KeyVault, locked by the PIN. Results go
 * to the listener before the call returns.
 */
abstract class BaseBusinessModel implements BusinessModel {
    static final Provider BC = new BouncyCastleProvider();

    protected final Context context;
    protected final String ip;
    protected final String appKey;
    final KeyVault vault;

    BaseBusinessModel(Context context, String ip, String appKey) {
        this.context = context;
        this.ip = ip;
        this.appKey = appKey;
        this.vault = new KeyVault(context);
    }

    // ---- what differs between SM2 and RSA

    abstract KeyPair newKeyPair() throws Exception;

    /** The key algorithm's JCA name for KeyFactory ("EC", "RSA"). */
    abstract String keyAlgorithm();

    /** The public key as getPublicKey hands it out. */
    abstract byte[] exportPublicKey(PublicKey key);

    abstract PublicKey importPublicKey(byte[] key) throws Exception;

    /** The JCA signature name for a hash algorithm name ("SM3", "SHA256"...). */
    abstract String signatureAlgorithm(String hashAlg);

    /** A PKCS#1 signature over data that is already the digest to sign. */
    abstract byte[] signHash(PrivateKey key, byte[] hash) throws Exception;

    abstract boolean verifyHash(PublicKey key, byte[] hash, byte[] signature) throws Exception;

    // ---- operations

    interface Op {
        String run() throws Exception;
    }

    static void answer(BaseListener listener, Op op) {
        String result;
        try {
            result = op.run();
        } catch (KeyVault.KeyException e) {
            listener.onError(e.getMessage());
            return;
        } catch (Exception e) {
            listener.onError(e.getMessage() == null ? e.toString() : e.getMessage());
            return;
        }
        try {
            listener.onSuccess(result);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    PrivateKey privateKey(int keyType, String userTag, String pin) throws Exception {
        byte[] pkcs8 = vault.privateKey(keyType, userTag, pin);
        return KeyFactory.getInstance(keyAlgorithm(), BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    @Override
    public void generateKey(int keyType, String userTag, String pin, String certDn, BaseListener listener) {
        answer(listener, () -> {
            KeyPair kp = newKeyPair();
            byte[] pub = exportPublicKey(kp.getPublic());
            vault.save(keyType, userTag, pin, pub, kp.getPrivate().getEncoded());
            return Base64.toBase64String(pub);
        });
    }

    @Override
    public void generateCSR(int keyType, String userTag, String pin, String certDn, String hashAlg, BaseListener listener) {
        answer(listener, () -> {
            PrivateKey key = privateKey(keyType, userTag, pin);
            PublicKey pub = importPublicKey(vault.publicKey(keyType, userTag));
            X500Name subject = new X500Name("CN=" + userTag.replaceAll("([,+=\"\\\\<>;])", "\\\\$1")
                    + (certDn == null || certDn.isEmpty() ? "" : "," + certDn));
            ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm(hashAlg)).setProvider(BC).build(key);
            return Base64.toBase64String(new JcaPKCS10CertificationRequestBuilder(subject, pub).build(signer).getEncoded());
        });
    }

    @Override
    public void getPublicKey(int keyType, String userTag, BaseListener listener) {
        answer(listener, () -> Base64.toBase64String(vault.publicKey(keyType, userTag)));
    }

    /** The public key when the user's key exists, null when it does not. */
    @Override
    public void keyExist(int keyType, String userTag, BaseListener listener) {
        answer(listener, () -> vault.exists(keyType, userTag) ? Base64.toBase64String(vault.publicKey(keyType, userTag)) : null);
    }

    @Override
    public void checkPin(int keyType, String userTag, String pin, BaseListener listener) {
        answer(listener, () -> {
            vault.privateKey(keyType, userTag, pin);
            return "true";
        });
    }

    @Override
    public void changePin(int keyType, String userTag, String oldPin, String newPin, BaseListener listener) {
        answer(listener, () -> {
            byte[] key = vault.privateKey(keyType, userTag, oldPin);
            vault.save(keyType, userTag, newPin, vault.publicKey(keyType, userTag), key);
            return "true";
        });
    }

    /** PKCS#1 signature of data (the digest to sign), Base64. */
    @Override
    public void sign(int keyType, String userTag, String pin, byte[] data, BaseListener listener) {
        answer(listener, () -> Base64.toBase64String(signHash(privateKey(keyType, userTag, pin), data)));
    }

    /**
     * PKCS#7 (CMS SignedData, detached, the signer's certificate included) over data; with no
     * certificate a PKCS#1 signature of data as a digest.
     */
    @Override
    public void signPKCS7(int keyType, String userTag, String pin, byte[] data, String signCert, String hashAlg, BaseListener listener) {
        answer(listener, () -> {
            PrivateKey key = privateKey(keyType, userTag, pin);
            if (signCert == null || signCert.isEmpty()) {
                return Base64.toBase64String(signHash(key, data));
            }
            return p7(key, data, signCert, hashAlg);
        });
    }

    private String p7(PrivateKey key, byte[] data, String signCert, String hashAlg) throws Exception {
        X509CertificateHolder cert = new X509CertificateHolder(Base64.decode(signCert));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm(hashAlg)).setProvider(BC).build(key);
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(signer, cert));
        gen.addCertificate(cert);
        return Base64.toBase64String(gen.generate(new CMSProcessableByteArray(PKCSObjectIdentifiers.data, data), false).getEncoded());
    }

    /** Signs each item (UTF-8) as in signPKCS7; the PKCS#7s go to onSuccess in order, a failure to onError. */
    @Override
    public void batchSignP7(int keyType, String userTag, String pin, List<String> data, String signCert, String hashAlg, BatchSignListener listener) {
        List<String> out = new ArrayList<>();
        try {
            PrivateKey key = privateKey(keyType, userTag, pin);
            for (String item : data) {
                out.add(p7(key, item.getBytes(java.nio.charset.StandardCharsets.UTF_8), signCert, hashAlg));
            }
        } catch (Exception e) {
            listener.onError(1, e.getMessage() == null ? e.toString() : e.getMessage());
            return;
        }
        listener.onSuccess(out);
    }

    /** Whether each signer of the PKCS#7 verifies over data (or the content it carries) with its certificate. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean verifyPKCS7(byte[] data, byte[] pkcs7) throws Exception {
        CMSSignedData signed = new CMSSignedData(pkcs7);
        if (signed.getSignedContent() == null) {
            signed = new CMSSignedData(new CMSProcessableByteArray(data), pkcs7);
        }
        Store<X509CertificateHolder> certs = signed.getCertificates();
        Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
        for (SignerInformation si : signers) {
            Collection<X509CertificateHolder> match = certs.getMatches(si.getSID());
            if (match.isEmpty()) {
                return false;
            }
            try {
                if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC)
                        .build(new JcaX509CertificateConverter().setProvider(BC).getCertificate(match.iterator().next())))) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return !signers.isEmpty();
    }

    /** Verifies signature (Base64) over hash with the user's public key: "true", or onError. */
    @Override
    public void localVerify(int keyType, String userTag, byte[] hash, String signature, BaseListener listener) {
        answer(listener, () -> {
            if (!verifyHash(importPublicKey(vault.publicKey(keyType, userTag)), hash, Base64.decode(signature))) {
                throw new Exception("验签失败");
            }
            return "true";
        });
    }

    @Override
    public byte[] SM3DataWithPublicKey(byte[] publicKey, byte[] data) {
        throw new UnsupportedOperationException("SM2 only");
    }

    @Override
    public byte[] DEREncodeSM2Signature(byte[] rawSignature) {
        throw new UnsupportedOperationException("SM2 only");
    }

    @Override
    public byte[] DERDecodeSM2Signature(byte[] derSignature) {
        throw new UnsupportedOperationException("SM2 only");
    }

    @Override
    public byte[] SM2CertEncrypt(byte[] plain, byte[] cert) throws Exception {
        throw new UnsupportedOperationException("SM2 only");
    }

    @Override
    public void decDataByEncCert(int keyType, String userTag, String pin, byte[] cipher, byte[] userSeal, byte[] encPriKey,
                                 int publicKeyLen, int encPriKeyLen, byte[] iv, BaseListener listener) {
        listener.onError("SM2 only");
    }
}

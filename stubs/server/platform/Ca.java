// Part of the replacement platform server (see PlatformServer): its certificate authority on
// BouncyCastle. An SM2 root of its own issues sign certificates for the keys it is sent (PKCS#10) and,
// with each, an encryption key pair made here, its certificate and the private key in a GM/T 0009
// envelope sealed to the sign key; it keeps which serial numbers it has revoked.
package platform;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;

final class Ca {
    /** BouncyCastle by instance: under Robolectric Conscrypt is the first provider and has no SM2. */
    static final Provider BC = new BouncyCastleProvider();
    private static final ASN1ObjectIdentifier SM4_CBC = new ASN1ObjectIdentifier("1.2.156.10197.1.104.2");

    final X500Name name;
    final X509CertificateHolder root;
    private final KeyPair key;
    private final SecureRandom random = new SecureRandom();
    private final Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();

    /** What one issue gives: Base64 DER certificates and envelope, and the sign certificate's serial. */
    static final class Issued {
        String signCert, encCert, encKey;
        BigInteger sn;
        X509CertificateHolder sign;
    }

    Ca(String dn) throws Exception {
        name = new X500Name(dn);
        key = sm2();
        long now = System.currentTimeMillis();
        root = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86_400_000L), new Date(now + 3650 * 86_400_000L),
                name, key.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
                .build(signer());
    }

    /** The public key of a PKCS#10 request (Base64 DER) whose signature holds. */
    static SubjectPublicKeyInfo requestKey(String csr) {
        try {
            PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(csr));
            if (req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(req.getSubjectPublicKeyInfo()))) {
                return req.getSubjectPublicKeyInfo();
            }
        } catch (Exception e) {
            // falls through to the refusal
        }
        throw new Fail("证书请求(P10)无效");
    }

    /** A sign certificate for signKey and, with it, an encryption certificate and its key's envelope. */
    Issued issuePair(SubjectPublicKeyInfo signKey, X500Name subject, Date from, Date to) throws Exception {
        Issued out = new Issued();
        out.sign = issue(signKey, subject, from, to, false);
        out.sn = out.sign.getSerialNumber();
        out.signCert = b64(out.sign.getEncoded());
        KeyPair enc = sm2();
        out.encCert = b64(issue(SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()), subject, from, to, true).getEncoded());
        out.encKey = b64(envelope(signKey, enc));
        return out;
    }

    /** A certificate for the key: sign use (digital signature, non-repudiation) or encryption use. */
    X509CertificateHolder issue(SubjectPublicKeyInfo pub, X500Name subject, Date from, Date to, boolean encryption) throws Exception {
        BigInteger sn = new BigInteger(64, random).setBit(63);
        return new X509v3CertificateBuilder(name, sn, from, to, subject, pub)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
                .addExtension(Extension.keyUsage, true, new KeyUsage(encryption
                        ? KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement
                        : KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
                .build(signer());
    }

    void revoke(BigInteger sn) {
        revoked.add(sn);
    }

    boolean isRevoked(BigInteger sn) {
        return revoked.contains(sn);
    }

    /**
     * SM2EnvelopedKey (GM/T 0009): SM4-CBC (iv as parameter), the SM4 key SM2-encrypted to signKey as
     * SM2Cipher { x, y, hash, cipher }, the encryption public key 04||X||Y and its private key under SM4.
     */
    private byte[] envelope(SubjectPublicKeyInfo signKey, KeyPair enc) throws Exception {
        byte[] sm4Key = new byte[16], iv = new byte[16];
        random.nextBytes(sm4Key);
        random.nextBytes(iv);
        PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        sm4.init(true, new ParametersWithIV(new KeyParameter(sm4Key), iv));
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) enc.getPrivate()).getD());
        byte[] sealedKey = new byte[sm4.getOutputSize(d.length)];
        int n = sm4.processBytes(d, 0, d.length, sealedKey, 0);
        sm4.doFinal(sealedKey, n);
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(signKey), random));
        byte[] c = sm2.processBlock(sm4Key, 0, sm4Key.length);
        ASN1EncodableVector cipher = new ASN1EncodableVector();
        cipher.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))));
        cipher.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))));
        cipher.add(new DEROctetString(Arrays.copyOfRange(c, 65, 97)));
        cipher.add(new DEROctetString(Arrays.copyOfRange(c, 97, c.length)));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new AlgorithmIdentifier(SM4_CBC, new DEROctetString(iv)));
        v.add(new DERSequence(cipher));
        v.add(new DERBitString(((ECPublicKey) enc.getPublic()).getQ().getEncoded(false)));
        v.add(new DERBitString(sealedKey));
        return new DERSequence(v).getEncoded();
    }

    private ContentSigner signer() throws Exception {
        return new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(key.getPrivate());
    }

    KeyPair sm2() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", BC);
        gen.initialize(new ECGenParameterSpec("sm2p256v1"), random);
        return gen.generateKeyPair();
    }

    /** An SM2 signature (DER) over data with the certificate's key (SM3withSM2, the default user id). */
    static boolean p1Verifies(X509CertificateHolder cert, byte[] data, byte[] sig) {
        try {
            PublicKey key = new JcaX509CertificateConverter().setProvider(BC).getCertificate(cert).getPublicKey();
            Signature s = Signature.getInstance("SM3withSM2", BC);
            s.initVerify(key);
            s.update(data);
            return s.verify(sig);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether this signer of a PKCS#7 is the certificate and its signature verifies. */
    static boolean signedBy(SignerInformation signer, X509CertificateHolder cert) throws OperatorCreationException, CertificateException {
        try {
            return signer.getSID().match(cert) && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
        } catch (CMSException e) {
            return false;
        }
    }

    static String b64(byte[] der) {
        return Base64.getEncoder().encodeToString(der);
    }
}

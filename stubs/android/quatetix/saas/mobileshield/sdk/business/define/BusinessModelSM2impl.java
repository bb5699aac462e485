// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.provider.Settings;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

/** SM2 keys (curve sm2p256v1), SM3 digests, SM4 envelopes (GM/T 0003, 0009). */
public class BusinessModelSM2impl extends BaseBusinessModel {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE);
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();

    public BusinessModelSM2impl(Context context, String ip, String appKey) {
        super(context, ip, appKey);
    }

    /** The phone's ANDROID_ID, or an id made at first use and kept in the app's private storage. */
    public static synchronized String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        File f = new File(new File(context.getFilesDir(), "mobileshield"), "device.id");
        try {
            if (f.isFile()) {
                try (FileInputStream in = new FileInputStream(f)) {
                    return new String(org.bouncycastle.util.io.Streams.readAll(in), StandardCharsets.UTF_8).trim();
                }
            }
            id = UUID.randomUUID().toString().replace("-", "");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(id.getBytes(StandardCharsets.UTF_8));
            }
            return id;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    KeyPair newKeyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", BC);
        gen.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return gen.generateKeyPair();
    }

    @Override
    String keyAlgorithm() {
        return "EC";
    }

    /** 04||X||Y (65 bytes). */
    @Override
    byte[] exportPublicKey(PublicKey key) {
        return ((ECPublicKey) key).getQ().getEncoded(false);
    }

    @Override
    PublicKey importPublicKey(byte[] key) throws Exception {
        return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(point(key), ECNamedCurveTable.getParameterSpec("sm2p256v1")));
    }

    @Override
    String signatureAlgorithm(String hashAlg) {
        return "SM3withSM2";
    }

    /** SM2 signature of the digest e (GB/T 32918.2): r||s, 64 bytes. */
    @Override
    byte[] signHash(PrivateKey key, byte[] hash) {
        BigInteger n = CURVE.getN(), d = ((ECPrivateKey) key).getD(), e = new BigInteger(1, hash);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger x1 = CURVE.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, s));
            }
        }
    }

    @Override
    boolean verifyHash(PublicKey key, byte[] hash, byte[] signature) {
        if (signature.length != 64) {
            return false;
        }
        BigInteger n = CURVE.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 32)), s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64));
        BigInteger t = r.add(s).mod(n);
        if (r.signum() == 0 || s.signum() == 0 || r.compareTo(n) >= 0 || s.compareTo(n) >= 0 || t.signum() == 0) {
            return false;
        }
        ECPoint q = CURVE.getCurve().decodePoint(((ECPublicKey) key).getQ().getEncoded(false));
        ECPoint p = CURVE.getG().multiply(s).add(q.multiply(t)).normalize();
        return new BigInteger(1, hash).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    /** e = SM3(Z || data), Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) with the default ID. */
    @Override
    public byte[] SM3DataWithPublicKey(byte[] publicKey, byte[] data) {
        ECPoint q = point(publicKey).normalize();
        SM3Digest z = new SM3Digest();
        z.update((byte) (DEFAULT_ID.length * 8 >> 8));
        z.update((byte) (DEFAULT_ID.length * 8));
        z.update(DEFAULT_ID, 0, DEFAULT_ID.length);
        for (BigInteger v : new BigInteger[]{CURVE.getCurve().getA().toBigInteger(), CURVE.getCurve().getB().toBigInteger(),
                CURVE.getG().getAffineXCoord().toBigInteger(), CURVE.getG().getAffineYCoord().toBigInteger(),
                q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()}) {
            byte[] b = BigIntegers.asUnsignedByteArray(32, v);
            z.update(b, 0, b.length);
        }
        byte[] zv = new byte[32];
        z.doFinal(zv, 0);
        SM3Digest e = new SM3Digest();
        e.update(zv, 0, zv.length);
        e.update(data, 0, data.length);
        byte[] out = new byte[32];
        e.doFinal(out, 0);
        return out;
    }

    /** r||s → DER SEQUENCE { r INTEGER, s INTEGER }. */
    @Override
    public byte[] DEREncodeSM2Signature(byte[] rawSignature) {
        try {
            return new DERSequence(new ASN1Encodable[]{
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rawSignature, 0, 32))),
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rawSignature, 32, 64)))}).getEncoded();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** DER SEQUENCE { r, s } → r||s. */
    @Override
    public byte[] DERDecodeSM2Signature(byte[] derSignature) {
        ASN1Sequence seq = ASN1Sequence.getInstance(derSignature);
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
                BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()));
    }

    /** SM2 encryption to the certificate's key: C1||C3||C2. */
    @Override
    public byte[] SM2CertEncrypt(byte[] plain, byte[] cert) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(new X509CertificateHolder(cert).getSubjectPublicKeyInfo()), RANDOM));
        return engine.processBlock(plain, 0, plain.length);
    }

    /**
     * Opens the encryption key's envelope with the signing key (the PIN unlocks it): userSeal (SM2Cipher)
     * holds the SM4 key, encPriKey the encryption private key under SM4 (CBC with iv, else ECB, PKCS#7
     * padding); then decrypts cipher (C1||C3||C2, raw or Base64 text) with it. The plain text (UTF-8) goes
     * to onSuccess.
     */
    @Override
    public void decDataByEncCert(int keyType, String userTag, String pin, byte[] cipher, byte[] userSeal, byte[] encPriKey,
                                 int publicKeyLen, int encPriKeyLen, byte[] iv, BaseListener listener) {
        answer(listener, () -> {
            BigInteger d = ((ECPrivateKey) privateKey(keyType, userTag, pin)).getD();
            ASN1Sequence seal = ASN1Sequence.getInstance(userSeal);
            byte[] c1c3c2 = Arrays.concatenate(new byte[]{4},
                    BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seal.getObjectAt(0)).getValue()),
                    BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seal.getObjectAt(1)).getValue()));
            c1c3c2 = Arrays.concatenate(c1c3c2, ASN1OctetString.getInstance(seal.getObjectAt(2)).getOctets(),
                    ASN1OctetString.getInstance(seal.getObjectAt(3)).getOctets());
            byte[] sm4Key = sm2Decrypt(d, c1c3c2);
            BufferedBlockCipher sm4 = iv == null ? new PaddedBufferedBlockCipher(new SM4Engine())
                    : new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
            sm4.init(false, iv == null ? new KeyParameter(sm4Key) : new ParametersWithIV(new KeyParameter(sm4Key), iv));
            byte[] buf = new byte[sm4.getOutputSize(encPriKey.length)];
            int len = sm4.processBytes(encPriKey, 0, encPriKey.length, buf, 0);
            len += sm4.doFinal(buf, len);
            BigInteger encD = new BigInteger(1, Arrays.copyOf(buf, len));
            byte[] data = cipher.length > 0 && cipher[0] != 4 ? Base64.decode(cipher) : cipher;
            return new String(sm2Decrypt(encD, data), StandardCharsets.UTF_8);
        });
    }

    private static byte[] sm2Decrypt(BigInteger d, byte[] c1c3c2) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(d, DOMAIN));
        return engine.processBlock(c1c3c2, 0, c1c3c2.length);
    }

    private static ECPoint point(byte[] key) {
        if (key.length == 64) {
            key = Arrays.prepend(key, (byte) 4);
        } else if (key.length > 65) {
            key = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(key).getPublicKeyData().getOctets();
        }
        return CURVE.getCurve().decodePoint(key);
    }
}

package cn.com.torromex.mobile.shield.sdk.utils;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.encoders.Base64;

/**
 * 加密密钥对的数字信封(CA 下发的 encPrivate，base64 的 DER)，按 GM/T 0009 SM2EnvelopedKey 解析：
 * <pre>
 * SM2EnvelopedKey ::= SEQUENCE {
 *   symAlgID               AlgorithmIdentifier,  -- SM4 (1.2.156.10197.1.104[.x])，参数为 IV 的 OCTET STRING(可无)
 *   symEncryptedKey        SM2Cipher,            -- 用签名公钥 SM2 加密的对称密钥：SEQUENCE { x INTEGER, y INTEGER, hash OCTET STRING, cipher OCTET STRING }
 *   sm2PublicKey           BIT STRING,           -- 加密公钥 04||X||Y (65 字节)
 *   sm2EncryptedPrivateKey BIT STRING            -- 对称密钥加密的加密私钥 (48 字节)
 * }
 * </pre>
 */
public class DigitalEnvelope {

    private static final ASN1ObjectIdentifier SM4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");

    private final String userCipher;
    private final byte[] userIV;
    private final byte[] userSeal;
    private final byte[] encPriKey;

    /**
     * @param envelope base64 编码的 DER
     * @throws IllegalArgumentException 不是上述结构
     */
    public DigitalEnvelope(String envelope) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(Base64.decode(envelope)));
            AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
            ASN1ObjectIdentifier oid = alg.getAlgorithm();
            userCipher = oid.equals(SM4) || oid.on(SM4) ? "SM4" : oid.getId();
            ASN1Encodable params = alg.getParameters();
            userIV = params instanceof ASN1OctetString ? ((ASN1OctetString) params).getOctets() : null;
            userSeal = ASN1Sequence.getInstance(seq.getObjectAt(1)).getEncoded(ASN1Encoding.DER);
            encPriKey = ASN1BitString.getInstance(seq.getObjectAt(3)).getOctets();
        } catch (Exception e) {
            throw new IllegalArgumentException("数字信封格式错误", e);
        }
    }

    /**
     * 对称算法名，SM4 时为 "SM4"，否则为算法 OID
     */
    public String getUserCipher() {
        return userCipher;
    }

    /**
     * 对称算法 IV，没有时为 null(ECB)
     */
    public byte[] getUserIV() {
        return userIV;
    }

    /**
     * SM2 加密的对称密钥(SM2Cipher 的 DER)
     */
    public byte[] getUserSeal() {
        return userSeal;
    }

    /**
     * 对称加密的加密私钥
     */
    public byte[] getEncPriKey() {
        return encPriKey;
    }
}

/*
 * Immutable choice of algorithm number, name and digest. The constructor is private, so SM2() is
 * the only factory, and each call builds a new instance; compare with isSM2() or getVal(), not ==.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

/**
 * 证书算法类型：传给手机盾 SDK 的算法编号、算法名与摘要算法。
 */
public class SCCACertAlgType {

    /** SM2 证书的算法编号 */
    public static final int SM2CERT = 0;

    private final int val;
    private final String algType;
    private final String hashAlg;

    private SCCACertAlgType(int val, String algType, String hashAlg) {
        this.val = val;
        this.algType = algType;
        this.hashAlg = hashAlg;
    }

    /**
     * SM2 证书，SM3 摘要
     */
    public static SCCACertAlgType SM2() {
        return new SCCACertAlgType(SM2CERT, "SM2", "SM3");
    }

    public boolean isSM2() {
        return val == SM2CERT;
    }

    public int getVal() {
        return val;
    }

    public String getAlgType() {
        return algType;
    }

    public String getHashAlg() {
        return hashAlg;
    }
}

package com.quatetix.engine.sm;

/**
 * SM4 运算上下文：方向、是否 PKCS#7 填充，以及由 SM4.sm4_setkey_enc/dec 设入的密钥。
 */
public class SM4_Context {

    /** 1 加密，0 解密 */
    public int mode = 1;

    /** 加密时补 PKCS#7 填充，解密时去掉 */
    public boolean isPadding = true;

    byte[] key;
}

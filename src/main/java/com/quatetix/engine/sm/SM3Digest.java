package com.quatetix.engine.sm;

/**
 * SM3 杂凑(GB/T 32905)：update(byte[], int, int) 后 doFinal(out, off) 得32字节摘要。运算由 BouncyCastle 完成。
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}

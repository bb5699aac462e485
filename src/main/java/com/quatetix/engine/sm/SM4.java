/*
 * Runs SM4 over whole 16-byte blocks in ECB or CBC mode, taking direction, padding flag and key
 * from an SM4_Context. A caller first sets the key with sm4_setkey_enc or sm4_setkey_dec, which
 * also fixes the direction, then calls sm4_crypt_ecb or sm4_crypt_cbc. Each call builds a fresh
 * engine and leaves the context unchanged, so one context serves many calls. With padding on,
 * encryption appends PKCS#7 bytes and decryption checks and strips them.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * SM4 分组密码(GB/T 32907)的 ECB/CBC 运算，分组变换用 BouncyCastle 的 SM4Engine。
 */
public class SM4 {

    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    private static final int BLOCK = 16;

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, SM4_ENCRYPT);
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, SM4_DECRYPT);
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input) throws Exception {
        return crypt(ctx, null, input);
    }

    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input) throws Exception {
        if (iv == null || iv.length != BLOCK) {
            throw new Exception("iv error!");
        }
        return crypt(ctx, iv, input);
    }

    private static void setKey(SM4_Context ctx, byte[] key, int mode) throws Exception {
        if (ctx == null) {
            throw new Exception("ctx is null!");
        }
        if (key == null || key.length != BLOCK) {
            throw new Exception("key error!");
        }
        ctx.mode = mode;
        // Keeping a copy means later changes to the caller's array do not alter the key.
        ctx.key = key.clone();
    }

    private static byte[] crypt(SM4_Context ctx, byte[] iv, byte[] input) throws Exception {
        if (input == null) {
            throw new Exception("input is null!");
        }
        if (ctx.key == null) {
            throw new Exception("key not set!");
        }
        // Any mode other than 1 decrypts.
        boolean encrypt = ctx.mode == SM4_ENCRYPT;
        // Padding always adds at least one byte, so 20 bytes become 32 ending in twelve bytes of
        // value 12, and 16 bytes become 32. Without padding, the input must already be whole
        // blocks.
        byte[] data = encrypt && ctx.isPadding ? pad(input) : input;
        if (data.length % BLOCK != 0) {
            throw new Exception("input length is not a multiple of 16!");
        }
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(ctx.key));
        byte[] out = new byte[data.length];
        // Copying the IV keeps the caller's array unchanged while the chain advances; null means
        // ECB.
        byte[] chain = iv == null ? null : iv.clone();
        byte[] block = new byte[BLOCK];
        for (int off = 0; off < data.length; off += BLOCK) {
            System.arraycopy(data, off, block, 0, BLOCK);
            if (chain != null && encrypt) {
                xor(block, chain);
            }
            engine.processBlock(block, 0, out, off);
            if (chain != null) {
                if (encrypt) {
                    System.arraycopy(out, off, chain, 0, BLOCK);
                } else {
                    for (int i = 0; i < BLOCK; i++) {
                        out[off + i] ^= chain[i];
                    }
                    // In decryption the next chain value is this ciphertext block. It is read from
                    // data, because out now holds plaintext.
                    System.arraycopy(data, off, chain, 0, BLOCK);
                }
            }
        }
        return !encrypt && ctx.isPadding ? unpad(out) : out;
    }

    private static void xor(byte[] block, byte[] with) {
        for (int i = 0; i < BLOCK; i++) {
            block[i] ^= with[i];
        }
    }

    private static byte[] pad(byte[] input) {
        int p = BLOCK - input.length % BLOCK;
        byte[] out = Arrays.copyOf(input, input.length + p);
        Arrays.fill(out, input.length, out.length, (byte) p);
        return out;
    }

    private static byte[] unpad(byte[] input) throws Exception {
        // The last byte gives the pad length. It must be 1 to 16, fit in the input and match every
        // byte it covers, or the call fails.
        int p = input.length == 0 ? 0 : input[input.length - 1] & 0xFF;
        if (p < 1 || p > BLOCK || p > input.length) {
            throw new Exception("bad padding!");
        }
        for (int i = input.length - p; i < input.length; i++) {
            if ((input[i] & 0xFF) != p) {
                throw new Exception("bad padding!");
            }
        }
        return Arrays.copyOf(input, input.length - p);
    }
}

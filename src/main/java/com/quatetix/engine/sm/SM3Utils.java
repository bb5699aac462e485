/*
 * Computes SM3 hashes and an HMAC built on SM3. Each call uses a fresh SM3Digest, so calls share
 * no digest state. digest feeds a byte range into one digest and collects its 32-byte result.
 * hmac_sm3 runs two digests in HMAC inner-then-outer order, with xorPad masking the 64-byte key
 * blocks in place.
 */
package com.quatetix.engine.sm;

public class SM3Utils {
    public static byte[] digest(byte[] msg, int off, int len) {
        SM3Digest digest = new SM3Digest();
        digest.update(msg, off, len);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return hash;
    }
    public static byte[] digest(byte[] msg) {
        return digest(msg, 0, msg.length);
    }
    public static byte[] hmac_sm3(byte[] key, byte[] text) {
        final int SEP = 64;
        byte[] keyPad1 = new byte[SEP];
        byte[] keyPad2 = new byte[SEP];
        byte[] keypad2 = new byte[SEP];
        byte[] tmp = new byte[32];
        byte[] hash = new byte[32];
        int boutLen = 32;
        byte[] bout = new byte[boutLen];

        int keyLen = key.length;
        int newKeyLen;
        // Keys longer than the 64-byte block are hashed first, so a 100-byte key becomes its
        // 32-byte SM3 value.
        if (keyLen > SEP) {
            SM3Digest digest = new SM3Digest();
            digest.update(key, 0, key.length);
            digest.doFinal(tmp, 0);
            System.arraycopy(tmp, 0, keyPad1, 0, tmp.length);
            newKeyLen = tmp.length;
        } else {
            System.arraycopy(key, 0, keyPad1, 0, key.length);
            newKeyLen = key.length;
        }
        // Pads the key out to 64 bytes with 0x00. For example, a 20-byte key fills positions 20
        // through 63.
        for (; newKeyLen < keyPad1.length; newKeyLen++)
            keyPad1[newKeyLen] = (byte) (0x00);
        // Two copies are kept because xorPad changes its array in place: keyPad2 becomes the inner
        // pad and keypad2 the outer pad.
        System.arraycopy(keyPad1, 0, keyPad2, 0, keyPad1.length);
        System.arraycopy(keyPad1, 0, keypad2, 0, keyPad1.length);

        xorPad(keyPad2, keyPad2.length, (byte) 0x36);
        byte[] keyPadConText2 = new byte[keyPad2.length + text.length];
        System.arraycopy(keyPad2, 0, keyPadConText2, 0, keyPad2.length);
        System.arraycopy(text, 0, keyPadConText2, keyPad2.length, text.length);

        // Inner hash is SM3 of (key xor 0x36) followed by the message.
        SM3Digest digest = new SM3Digest();
        digest.update(keyPadConText2, 0, keyPadConText2.length);
        digest.doFinal(hash, 0);

        xorPad(keypad2, keypad2.length, (byte) 0x5C);
        byte[] keyPadConText4 = new byte[keypad2.length + hash.length];
        System.arraycopy(keypad2, 0, keyPadConText4, 0, keypad2.length);
        System.arraycopy(hash, 0, keyPadConText4, keypad2.length, hash.length);

        // Outer hash covers (key xor 0x5C) plus the 32-byte inner hash, and its output is the MAC.
        SM3Digest digest2 = new SM3Digest();
        digest2.update(keyPadConText4, 0, keyPadConText4.length);
        digest2.doFinal(bout, 0);

        return bout;
    }


    private static void xorPad(byte[] pad, int len, byte n) {
        for (int i = 0; i < len; i++)
            pad[i] ^= n;
    }

}

/*
 * Converts between byte arrays and hex text, two uppercase characters per byte. hexToByte rejects
 * odd lengths and non-hex characters, while hexStringToBytes returns null for null or empty text
 * instead of an empty array.
 */
package com.quatetix.engine.util;

/**
 * 十六进制与字节数组转换
 */
public class Util {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组 → 大写十六进制串
     */
    public static String byteToHex(byte[] b) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        char[] out = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            // The mask drops the sign bits that shifting a negative byte brings in: 0xAB shifts to
            // -6, and & 0x0F gives 10, so 'A'.
            out[2 * i] = HEX[(b[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[b[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 十六进制串(大小写均可) → 字节数组；长度为奇数或含非十六进制字符时抛 IllegalArgumentException
     */
    public static byte[] hexToByte(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string must have an even length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            // Each pair builds one byte, high nibble first, so "aF" gives 0xAF.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * 十六进制串 → 字节数组；null 或空串返回 null
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        return hexToByte(hexString);
    }
}

/*
 * Wraps the SM4 block cipher for strings and raw bytes, and builds bank PIN blocks on top of it.
 * Every operation creates a fresh SM4_Context and sets its padding flag and direction (mode 1
 * encrypts, 0 decrypts). It then loads the key with sm4_setkey_enc or sm4_setkey_dec and runs one
 * ECB or CBC pass through SM4. Instance methods take the key and IV from fields and exchange GBK
 * text for hex strings, while static methods work on bytes. The PIN methods pad a PIN and an
 * account number into 16-byte blocks, XOR them, and encrypt with unpadded ECB.
 */
package com.quatetix.engine.sm;

import com.quatetix.engine.util.Util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SM4Utils {
    /** The key and IV shared with the platform server: App sets them from its settings. */
    public static String defaultSecretKey = "", defaultIv = "";
    /**
     * Copied from the static defaults when the object is constructed, so later changes to
     * defaultSecretKey or defaultIv do not reach existing instances; use setSecretKey or setIv for
     * those.
     */
    private String secretKey = defaultSecretKey;
    private String iv = defaultIv;
    /**
     * Chooses how secretKey and iv become bytes: false takes the string's bytes in the platform
     * default charset, while true hex-decodes them through Util.hexStringToBytes.
     */
    private boolean hexString = false;

    public SM4Utils() {
    }

    public String encryptData_ECB(String plainText) {
        try {
            SM4_Context ctx = new SM4_Context();
            // Padding is on, as in the _pkcs5 methods below, so plainText need not fill whole
            // 16-byte blocks.
            ctx.isPadding = true;
            ctx.mode = 1; // 加密

            byte[] keyBytes;
            if (hexString) {
                keyBytes = Util.hexStringToBytes(secretKey);
            } else {
                keyBytes = secretKey.getBytes();
            }

            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, keyBytes);
            // Plaintext is encoded as GBK, and the decrypt methods decode with GBK, so both sides
            // must use the same charset.
            byte[] encrypted = sm4.sm4_crypt_ecb(ctx, plainText.getBytes("GBK"));
            String cipherText = Util.byteToHex(encrypted);
            if (cipherText != null && cipherText.trim().length() > 0) {
                // Strips any whitespace, tab, CR or LF from the hex text. The pattern is
                // recompiled on every call.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(cipherText);
                cipherText = m.replaceAll("");
            }
            return cipherText;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String decryptData_ECB(String cipherText) {
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 0; // 解密

            byte[] keyBytes;
            if (hexString) {
                keyBytes = Util.hexStringToBytes(secretKey);
            } else {
                keyBytes = secretKey.getBytes();
            }


            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, keyBytes);
            // Expects the hex form produced by encryptData_ECB, which Util.hexToByte turns back
            // into bytes before the SM4 pass.
            byte[] decrypted = sm4.sm4_crypt_ecb(ctx, Util.hexToByte(cipherText));
            return new String(decrypted, "GBK");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String encryptData_CBC(String plainText) {
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 1; // 加密

            byte[] keyBytes;
            byte[] ivBytes;
            if (hexString) {
                keyBytes = Util.hexStringToBytes(secretKey);
                // In hex mode the IV is hex-decoded just like the key, so both fields must be
                // written in the same form.
                ivBytes = Util.hexStringToBytes(iv);
            } else {
                keyBytes = secretKey.getBytes();
                ivBytes = iv.getBytes();
            }


            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, keyBytes);
            // The same iv must be used by decryptData_CBC; with a different IV the first decrypted
            // block comes out wrong.
            byte[] encrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, plainText.getBytes("GBK"));
            String cipherText = Util.byteToHex(encrypted);
            if (cipherText != null && cipherText.trim().length() > 0) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(cipherText);
                cipherText = m.replaceAll("");
            }
            return cipherText;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String decryptData_CBC(String cipherText) {
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 0; // 解密

            byte[] keyBytes;
            byte[] ivBytes;
            if (hexString) {
                keyBytes = Util.hexStringToBytes(secretKey);
                ivBytes = Util.hexStringToBytes(iv);
            } else {
                keyBytes = secretKey.getBytes();
                ivBytes = iv.getBytes();
            }

            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, keyBytes);
            byte[] decrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, Util.hexToByte(cipherText));
            return new String(decrypted, "GBK");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public boolean isHexString() {
        return hexString;
    }

    public void setHexString(boolean hexString) {
        this.hexString = hexString;
    }

    /**
     * 英文解释：ECB (Electronic Code Book)电子密码本
     * 描述：ECB模式是利用加密解密算法直接对密钥和数据进行加密处理。
     *
     * @param: key    用于加密文本的密钥
     * @param: input  待加密文本(只允许长度是16的倍数)
     * @return: 返回密文byte[]
     */
    public static byte[] sm4_ecb_encrypt(byte[] key, byte[] input) throws Exception {
        SM4_Context ctx = new SM4_Context();
        ctx.isPadding = false;
        ctx.mode = 1; // 加密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_enc(ctx, key);
        byte[] encrypted = sm4.sm4_crypt_ecb(ctx, input);
        return encrypted;
    }

    /**
     * 英文解释：ECB (Electronic Code Book)电子密码本
     * 描述：ECB模式是利用加密解密算法直接对密钥和数据进行解密处理。
     *
     * @param: key    用于解密文本的密钥
     * @param: input  待解密文本(只允许长度是16的倍数)
     * @return: 返回明文byte[]
     */
    public static byte[] sm4_ecb_decrypt(byte[] key, byte[] input) throws Exception {
        SM4_Context ctx = new SM4_Context();
        ctx.isPadding = false;
        ctx.mode = 0; // 解密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_dec(ctx, key);
        byte[] decrypted = sm4.sm4_crypt_ecb(ctx, input);
        return decrypted;
    }


    /**
     * 英文解释：ECB (Electronic Code Book)电子密码本
     * 描述：ECB模式是利用加密解密算法直接对密钥和数据进行加密处理，使用PKCS5填充。
     *
     * @param: key    用于加密文本的密钥
     * @param: input  待加密文本
     * @return: 返回密文byte[]
     */
    public static byte[] sm4_ecb_encrypt_pkcs5(byte[] key, byte[] input) throws Exception {
        SM4_Context ctx = new SM4_Context();
        // isPadding true is the only setting that differs from sm4_ecb_encrypt, so input may have
        // any length.
        ctx.isPadding = true;
        ctx.mode = 1; // 加密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_enc(ctx, key);
        byte[] encrypted = sm4.sm4_crypt_ecb(ctx, input);
        return encrypted;
    }

    /**
     * 英文解释：ECB (Electronic Code Book)电子密码本
     * 描述：ECB模式是利用加密解密算法直接对密钥和数据进行解密处理，去除PKCS5填充。
     *
     * @param: key    用于解密文本的密钥
     * @param: input  待解密文本(只允许长度是16的倍数)
     * @return: 返回明文byte[]
     */
    public static byte[] sm4_ecb_decrypt_pkcs5(byte[] key, byte[] input) throws Exception {
        SM4_Context ctx = new SM4_Context();
        // Same as sm4_ecb_decrypt except that padding is on, so the padding is removed from the
        // returned plaintext.
        ctx.isPadding = true;
        ctx.mode = 0; // 解密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_dec(ctx, key);
        byte[] decrypted = sm4.sm4_crypt_ecb(ctx, input);
        return decrypted;
    }


    /**
     * 英文解释：CBC (Cipher Block Chaining) 密文分组链接
     * 描述：这种模式是先将明文切分成若干小段，然后每一小段与初始块或者正在计算的密文块进行异或操作，然后再进行加（解）密。
     *
     * @param: key   用于加密文本的密钥
     * @param: input 待加密文本(只允许长度是16的倍数)
     * @param: iv    提供初始块（iv:Initialization Vector 初始向量）
     * @return: 返回密文byte[]
     */
    public static byte[] sm4_cbc_encrypt(byte[] key, byte[] input, byte[] iv) throws Exception {
        SM4_Context ctx = new SM4_Context();
        ctx.isPadding = false;
        ctx.mode = 1; // 加密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_enc(ctx, key);
        byte[] encrypted = sm4.sm4_crypt_cbc(ctx, iv, input);
        return encrypted;
    }

    /**
     * 英文解释：CBC (Cipher Block Chaining)密文分组链接
     * 描述：此模式是先将明文切分成若干小段，然后每一小段与初始块或者正在计算的密文块进行异或操作，然后再进行加（解）密。
     *
     * @param: key   用于解密文本的密钥
     * @param: input 待解密文本(只允许长度是16的倍数)
     * @param: iv    提供初始块（iv:Initialization Vector 初始向量）
     * @return: 返回明文byte[]
     */
    public static byte[] sm4_cbc_decrypt(byte[] key, byte[] input, byte[] iv) throws Exception {
        SM4_Context ctx = new SM4_Context();
        ctx.isPadding = false;
        ctx.mode = 0; // 解密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_dec(ctx, key);
        byte[] decrypted = sm4.sm4_crypt_cbc(ctx, iv, input);
        return decrypted;
    }

    /**
     * 英文解释：CBC (Cipher Block Chaining)密文分组链接
     * 描述：此模式是先将明文切分成若干小段，然后每一小段与初始块或者正在计算的密文块进行异或操作，然后再进行加（解）密。使用PKCS5填充。
     *
     * @param: key   用于加密文本的密钥
     * @param: input 待加密文本
     * @param: iv    提供初始块（iv:Initialization Vector 初始向量）
     * @return: 返回密文byte[]
     */
    public static byte[] sm4_cbc_encrypt_pkcs5(byte[] key, byte[] input, byte[] iv) throws Exception {
        SM4_Context ctx = new SM4_Context();
        // Padded counterpart of sm4_cbc_encrypt, and isPadding is the only setting that differs.
        ctx.isPadding = true;
        ctx.mode = 1; // 加密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_enc(ctx, key);
        byte[] encrypted = sm4.sm4_crypt_cbc(ctx, iv, input);
        return encrypted;
    }

    /**
     * 英文解释：CBC (Cipher Block Chaining)密文分组链接
     * 描述：此模式是先将明文切分成若干小段，然后每一小段与初始块或者正在计算的密文块进行异或操作，然后再进行加（解）密。去除PKCS5填充。
     *
     * @param: key   用于解密文本的密钥
     * @param: input 待解密文本(只允许长度是16的倍数)
     * @param: iv    提供初始块（iv:Initialization Vector 初始向量）
     * @return: 返回明文byte[]
     */
    public static byte[] sm4_cbc_decrypt_pkcs5(byte[] key, byte[] input, byte[] iv) throws Exception {
        SM4_Context ctx = new SM4_Context();
        ctx.isPadding = true;
        ctx.mode = 0; // 解密
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_dec(ctx, key);
        byte[] decrypted = sm4.sm4_crypt_cbc(ctx, iv, input);
        return decrypted;
    }


    /**
     * 加密
     *
     * @param: key   密钥
     * @param: keyValue 待加密的值
     * @return: 加密后的数值
     */
    public static byte[] sm4_encode(byte[] key, byte[] keyValue) throws Exception {
        // Alias for the unpadded ECB encryption, so keyValue must already be a multiple of 16
        // bytes.
        return sm4_ecb_encrypt(key, keyValue);
    }

    /**
     * 解密
     *
     * @param: key   密钥
     * @param: cipherText 密文
     * @return: 返回明文byte[]
     */
    public static byte[] sm4_decode(byte[] key, byte[] cipherText) throws Exception {
        // Alias for unpadded ECB decryption, with the same length rule as sm4_ecb_decrypt.
        return sm4_ecb_decrypt(key, cipherText);
    }

    /**
     * @param: sm4Key SM4算法秘钥
     * @param: iv    SM4初始化向量
     * @param: data 包含MAC的源数据
     * @return: 返回MAC
     */
    public static byte[] cmac_sm4(byte[] sm4Key, byte[] iv, byte[] data) throws Exception {
        // Only the first 16 bytes of sm4Key are used, and a shorter array makes arraycopy throw
        // before data is checked.
        byte[] key = new byte[16];
        System.arraycopy(sm4Key, 0, key, 0, 16);
        byte[] dataTmp;
        byte[] enD;
        int remainder = 0;
        if (data == null) {
            throw new Exception("data or key is null.");
        }
        //计算块数
        int lent = data.length;
        int blen = 16;
        // Allocates one block beyond the whole blocks in data, so there is always room for the
        // 0x80 marker. For example, 16 data bytes give bnums 2 and a 32-byte buffer, and 5 bytes
        // give bnums 1 and a 16-byte buffer.
        int bnums = lent / 16 + 1;
        remainder = lent % 16;
        dataTmp = new byte[bnums * blen];

        //补0x8000...
        System.arraycopy(data, 0, dataTmp, 0, lent);
        // The bytes after the marker stay 0x00 from array creation, so data 01 02 becomes 01 02 80
        // followed by thirteen 00 bytes.
        dataTmp[lent] = (byte) 0x80;	//数据块的填充
        //分块加密
        enD = sm4_cbc_encrypt(key, dataTmp, iv);
        // With several blocks only the final 16 ciphertext bytes are returned as the MAC, and with
        // one block the whole ciphertext is returned.
        if (bnums > 1) {
            byte[] data2 = new byte[16];
            System.arraycopy(enD, enD.length - 16, data2, 0, 16);
            return data2;
        }
        return enD;
    }

    /**
     * 产生随机16进制数字的字符串
     *
     * @param: length :设置产生的长度
     * @return: String型字符串
     */
    public static String generateRandom_hex(int ln) {
        // Draws ln random bytes and returns their hex form through Util.byteToHex.
        SecureRandom random = new SecureRandom();
        byte ba[] = new byte[ln];
        random.nextBytes(ba);
        return Util.byteToHex(ba);
    }

    /**
     * 产生随机 数字的字符串
     *
     * @param: length :设置产生的长度
     * @return: String型字符串
     */
    public static String generateRandom_num(int ln) {
        SecureRandom random = new SecureRandom();
        StringBuilder nhead = new StringBuilder();
        // Each character is an independent digit from nextInt(10), so the result has exactly ln
        // characters and may start with zeros.
        for (int i = 0; i < ln; i++)
            nhead.append(random.nextInt(10));
        return String.valueOf(nhead);
    }

    /**
     * 产生随机密钥
     *
     * @param: length :设置产生的字节长度
     * @return: 随机字节数组
     */
    public static byte[] generateKey(int ln) {
        SecureRandom random = new SecureRandom();
        byte ba[] = new byte[ln];
        random.nextBytes(ba);
        return ba;
    }


    /**
     * 银联X98的sm4加密PINBLOCK
     * @param smkey sm4的加密key
     * @param acctStr 银行卡号(包含校验位),无账号（不算银白卡）时,传递空字符串""
     * @param  pinStr  pin(4~12位)
     * @param pinType pin类型,银行卡=0;其他类型=1
     * @return :返回sm4加密后的pinblock
     */
    public static byte[] encPinblockX98(byte[] smkey, String acctStr, String pinStr, int pinType) throws Exception {
        // The PIN is padded before the account check, so a bad PIN length fails first with
        // PINPadX98's RuntimeException.
        byte[] pinBlock = PINPadX98(pinStr.getBytes());
        if (pinType == 0 && "".equals(acctStr)) {
            throw new Exception("有账号时账号不能为空");
        }
        // For card PINs the PIN block is XORed byte by byte with the padded account block, while
        // other types encrypt the PIN block alone. Either way exactly one 16-byte block reaches
        // unpadded ECB.
        if (pinType == 0) {
            byte[] xAcctStr = PANPadX98(acctStr);
            byte []res = new  byte [16];
            for (int i = 0; i < 16; i++) {
                res[i] = (byte) (pinBlock[i] ^ xAcctStr[i]);
            }
            return sm4_ecb_encrypt(smkey, res);
        }
        return sm4_ecb_encrypt(smkey, pinBlock);
    }


    /**
     * 银联X98的sm4解密PINBLOCK
     * @param smkey sm4的加密key
     * @param acctStr 银行卡号(包含校验位),无账号（不算银白卡）时,传递空字符串""
     * @param  pinBlock  密文pinblock(0016)
     * @param pinType pin类型,银行卡=0;其他类型=1
     * @return :返回解密后的明文pin
     */
    public static byte[] decPinblockX98(byte[] smkey, String acctStr, byte[] pinBlock, int pinType) throws Exception {
        if (pinType == 0 && "".equals(acctStr)) {
            throw new Exception("有账号时账号不能为空");
        }
        // Decrypts first and then undoes the account XOR for card PINs, reversing the order used
        // in encPinblockX98.
        byte[] sm4PinBlockXAcctStr  = sm4_ecb_decrypt(smkey, pinBlock);
        if (pinType == 0) {
            byte[] acc = PANPadX98(acctStr);
            byte []res = new  byte [16];
            for (int i = 0; i < 16; i++) {
                res[i] = (byte) (sm4PinBlockXAcctStr[i] ^ acc[i]);
            }
            // Returns one byte per digit holding its numeric value 0–9, not its character code.
            return PINUnPadX98(res);
        }
        return PINUnPadX98(sm4PinBlockXAcctStr);
    }

    //PINPadX98 按照X98格式对PIN进行填充
    public static byte[] PINPadX98(byte[] pinStr) {
        //PIN长度检查
        int pinLen = pinStr.length;
        if (pinLen < 4 || pinLen > 12) {
            throw new RuntimeException("pin长度错误");
        }

        //二进制格式转换,AnsiX98格式在这里转二进制填充 //N:”F”,C:”FF”
        byte[] pin = new byte[16];

        // Unused positions stay 0xFF, so every filler nibble reads F.
        Arrays.fill(pin, (byte) 0xFF);
        // Byte 0 carries the PIN length, which ranges from 4 to 12.
        pin[0] = (byte) pinLen;

        int tmpIdx = 1;
        int tmpOff = 0;
        int to = pinLen / 2;
        //AnsiX98格式在这里转二进制填充//N:”F”,C:”FF”
        for (int i = 0; i < to; i++, tmpIdx++, tmpOff += 2) {
            // Packs two digits per byte from the low nibble of each character ('1' is 0x31, giving
            // 1). For example, "12345" gives 05 12 34 5F followed by twelve FF bytes.
            pin[tmpIdx] = (byte) (((pinStr[tmpOff] & 0x0F) << 4) | (pinStr[tmpOff + 1] & 0x0F));
            //如果pinStr是奇数，则对pin后四位进行填充。
            if (i == to - 1 && (pinLen & 1) != 0) {
                // For an odd length, the last digit goes in a high nibble with F below it, and
                // tmpIdx moves past that byte.
                pin[++tmpIdx] = (byte) (((pinStr[pinLen - 1] & 0x0F) << 4) | 0x0F);
            }
        }
        return pin;
    }

    //PINUnPadX98	从ANSI X98格式的PINBlock中获取明文的PIN
    public static byte[] PINUnPadX98(byte[] PinBlock) throws Exception {

        // Reads the length from byte 0 and then the digits from the following nibbles, high nibble
        // first. For 05 12 34 5F the loop yields 1,2,3,4,5 and skips the trailing F.
        int pinLen = PinBlock[0];
        byte[] pin = new byte[pinLen];
        int pinBlcLen = PinBlock.length;

        for (int i = 0, tmpOff = 0; tmpOff < pinLen; tmpOff += 2) {
            // The & 0x0F drops the sign bits that >> shifts in from a negative byte such as 0xFF.
            pin[tmpOff] = (byte) ((PinBlock[++i] >> 4) & 0x0F);
            if (tmpOff + 1 < pinLen) {
                pin[tmpOff + 1] = (byte) (PinBlock[i] & 0x0F);
            }
        }

        return pin;
    }

    /**
     * ANSI	X98方式填充账号信息
     *
     * @param  pan: 银行卡账号(最后一位是校验位),16~20位
     * @return 返回 pan padding后的字节码
     */
    private static byte[] PANPadX98(String pan) {
        int panLen = pan.length();
        if (panLen < 16 || panLen > 20) {
            throw new RuntimeException("PAN长度错误");
        }
        //非账号填充二进制转换

        byte[] xRet = new byte[16];
        // Starts all zero, so any byte not filled with account digits stays 0x00.
        Arrays.fill(xRet, (byte) 0x00);
        int i, j;
        //账号设置处理
        int poffset = 13;

        int zeroNum = 0;
        if (panLen < poffset) {
            zeroNum = 0;
        } else {
            // panLen is at least 16 here, so this branch always runs and the slice starts 13
            // characters before the end.
            zeroNum = panLen - 13;
        }
        i = zeroNum;
        j = panLen - 1;
        // Takes the 12 digits just before the final check digit; for a 16-character PAN that is
        // characters 3 through 14.
        byte[] abt = pan.substring(i, j).getBytes();
        int pLen = abt.length;
        byte[] px = new byte[poffset - 1];
        for (i = 0; i < poffset - 1; i++) {
            if (i <= pLen)
                px[i] = abt[i];
            else
                px[i] = (byte) (0x00);

        }

        // 12位账号合成6个字节，放在末尾
        for (j = poffset - 1, i = 16 - 1; i > 9; i--) {
            xRet[i] = uniteBytes(px[j - 1], px[j]);
            j -= 2;
        }

        return xRet;
    }


    public static void printHexString(String str, byte[] b) {
        System.out.print(str);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps the signed byte to 0–255, and a lone digit gets a leading 0,
            // so 0x0A prints as 0A.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            System.out.print(hex.toUpperCase() + " ");
        }
        System.out.println("");
    }

    public static byte uniteBytes(byte src0, byte src1) {
        // Reads each byte as one hex-digit character, so '4' and '5' give 0x04 and 0x05, combined
        // as 0x45. A character that is not a hex digit makes Byte.decode throw
        // NumberFormatException.
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    /**********
     * 银联X9.8的SM4算法求pinoffset的值
     *
     * @param smckey sm4的加密key
     * @param  newPinStr  new pin
     * @param oldPinStr  old pin
     * @return :返回6字节pinoffset的16进制字符串
     */
    public static String genPinoffset(byte[] smckey, String newPinStr, String oldPinStr) throws Exception {
        byte[] hNewPin =  newPinStr.getBytes();
        byte[] hOldPin =  oldPinStr.getBytes();
        byte[] fh = new byte[16];
        Arrays.fill(fh, (byte) 0xFF);
        byte[] hpst = new byte[6];
        byte[] npst = new byte[6];


        byte[] tpst = new byte[6];
        int ip = 0;
        //前8字节为0xFF，后8字节由新PIN两两合成，PIN不足16位时以F补齐
        for (; ip < 8 && 2 * ip < hNewPin.length; ip++) {

            // tmpOff points at the first of the two digits for byte ip+8, and a missing partner
            // becomes 0x0F. For example, "12345" fills bytes 8 to 10 with 12, 34 and 5F.
            int tmpOff=2*(ip);
            fh[ip + 8] = (byte) (((hNewPin[tmpOff] & 0x0F) << 4) | (tmpOff + 1 < hNewPin.length ? hNewPin[tmpOff + 1] & 0x0F : 0x0F));
        }


        // 3.加密组合成的密码
        byte[] ramt = sm4_ecb_encrypt(smckey, fh);
        // 4. 获得十进制密文,
        ip = 0;
        // Splits the first three ciphertext bytes into six nibbles, high nibble first, so 3C 7A 05
        // gives 3,C,7,A,0,5.
        for (int j = 0; j < 3; j++) {
            npst[2 * j + 0] = (byte) (((ramt[j] >> 4) & 0x0F));
            npst[2 * j + 1] = (byte) ((ramt[j] & 0x0F));
        }
        for (int j = 0; j < 6; j++) {
            // Decimalizes by mapping nibbles 10–15 to 0–5, so 3,C,7,A,0,5 becomes 3,2,7,0,0,5.
            if (npst[j] >= 10)
                npst[j] -= 10;
        }
        for (int j = 0; j < 6; j++) {
            // Uses the numeric value of the first six old-PIN characters, so oldPinStr needs at
            // least six characters.
            hpst[j] =  (byte) ((hOldPin[j]) & 0x0F) ;
        }
        for (int j = 0; j < 6; j++) {
            // Each offset digit is (old − derived) mod 10. For example, old 3 with derived 7 gives
            // 13−7=6, and old 8 with derived 2 gives 16, which reduces to 6.
            tpst[j] = (byte) (hpst[j] + 10 - npst[j]);
            if (tpst[j] >= 10)
                tpst[j] -= 10;
        }
        // The six digit values 0–9 are hex-encoded through Util.byteToHex.
        return Util.byteToHex(tpst);
    }

}

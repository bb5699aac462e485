/*
 * Masks phone numbers for display; any input of 7 or more characters comes out 11 long: 3 kept, 4
 * asterisks, 4 kept.
 */
package cn.com.torromex.util;

/**
 * 脱敏显示
 */
public class ScriptUtil {

    /**
     * 手机号脱敏：保留前3位与后4位，如 13812345678 → 138****5678。不足7位的原样返回。
     */
    public static String phoneNumberD(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}

/*
 * Maps mobile-shield SDK error codes to display messages through a table filled once by the static
 * block and read by getErrorMsg.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 手机盾 SDK 错误码 → 提示文字。码不区分大小写("0X08000000" 与 "0x08000000" 相同)；
 * 不在表中的内容(多为已是文字的错误信息)原样返回。
 */
public class ErrorUtil {

    private static final Map<String, String> ERRORS = new HashMap<>();

    static {
        ERRORS.put("0x00000050", "证书密码错误");
        ERRORS.put("0x00000060", "本地密钥不存在");
        ERRORS.put("0x00000070", "证书不存在");
        ERRORS.put("0x08000000", "用户已存在");
        ERRORS.put("0x08000001", "用户不存在");
        ERRORS.put("0x0a000001", "网络请求失败");
    }

    public static String getErrorMsg(String code) {
        // A null or blank code gets the fixed unknown-error text, not a table lookup.
        if (code == null || code.trim().isEmpty()) {
            return "未知错误";
        }
        // Example: " 0X08000001 " is trimmed and lower-cased to "0x08000001" and found; a miss
        // returns the untrimmed input.
        String msg = ERRORS.get(code.trim().toLowerCase(Locale.ROOT));
        return msg == null ? code : msg;
    }
}

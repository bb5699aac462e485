/*
 * Sends SDK-wrapper messages to Logcat under one fixed tag; String.valueOf turns a null message
 * into the text "null" instead of failing.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.util.Log;

/**
 * 手机盾 SDK 封装层日志
 */
public class LogUtils {

    private static final String TAG = "MobileShield";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String msg, Throwable e) {
        Log.w(TAG, String.valueOf(msg), e);
    }
}

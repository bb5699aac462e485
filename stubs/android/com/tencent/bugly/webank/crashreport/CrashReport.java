/* Stand-in for com.tencent.bugly.webank.crashreport.CrashReport (Tencent Bugly as repackaged by WeBank),
   which no registry serves here: nothing is reported; the call is only recorded and logged. */
package com.tencent.bugly.webank.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private static String sAppId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
        Log.i("CrashReport", "crash reporting initialised for " + sAppId + " (stand-in: nothing is sent)");
    }
}

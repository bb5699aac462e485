/* Stand-in for com.huawei.hms.hmsscankit.ScanUtil (Huawei HMS Scan Kit), which no registry serves
   here: instead of the camera scanner it opens ScanInputActivity, where the code's text is typed. */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public final class ScanUtil {
    /** Extra of the result Intent holding the HmsScan. */
    public static final String RESULT = "SCAN_RESULT";

    private ScanUtil() {
    }

    /** Starts the scanner for a result to activity under requestCode; returns 0 (started). */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanInputActivity.class), requestCode);
        return 0;
    }
}

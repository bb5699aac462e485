package cn.com.torromex.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * App log. Nothing is logged until initLog, which runs once the user has accepted the privacy
 * terms; from then on lines go to Logcat, and also to a daily file under
 * external storage/torromex/log once storage access is granted.
 */
public class LogUtils {
    private static final String TAG = "torromex";
    private static boolean sEnabled;
    private static File sLogDir;

    public static void initLog() {
        sEnabled = true;
    }

    public static void onStoragePermissionGranted() {
        File dir = new File(Environment.getExternalStorageDirectory(), "torromex/log");
        if (dir.isDirectory() || dir.mkdirs()) {
            sLogDir = dir;
        }
    }

    public static void info(String msg) {
        if (!sEnabled) {
            return;
        }
        Log.i(TAG, String.valueOf(msg));
        write(msg);
    }

    private static synchronized void write(String msg) {
        if (sLogDir == null) {
            return;
        }
        long now = System.currentTimeMillis();
        File file = new File(sLogDir, TimeUtil.getTime("yyyy-MM-dd", now) + ".log");
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(TimeUtil.getTime("HH:mm:ss.SSS", now) + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not written: " + e);
        }
    }
}

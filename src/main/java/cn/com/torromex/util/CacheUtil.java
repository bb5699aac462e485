/*
 * Builds unique file paths in the app cache for images, PDFs and audio. The no-argument forms read
 * the Context stored by init, and the audio form that takes a Context works without init. Every
 * path is a 32-hex-character random name plus an extension, inside a subfolder created on demand.
 */
package cn.com.torromex.util;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * 缓存文件路径：应用缓存目录(优先外部缓存)下 image/pdf/audio 子目录中的随机文件名。
 * The 0-arg methods need {@link #init(Context)} to have run (the Application does it).
 */
public class CacheUtil {

    private static Context mContext;

    public static void init(Context context) {
        // Holding the application context keeps this static field from retaining an Activity.
        mContext = context.getApplicationContext();
    }

    public static String getImageRandomPath() {
        return randomPath(mContext, "image", ".jpg");
    }

    public static String getPdfRandomPath() {
        return randomPath(mContext, "pdf", ".pdf");
    }

    public static String getAudioRandomPath() {
        return randomPath(mContext, "audio", ".mp3");
    }

    public static String getAudioRandomPath(Context context) {
        return randomPath(context, "audio", ".mp3");
    }

    private static String randomPath(Context context, String folder, String suffix) {
        // Thrown when a no-argument form runs before init.
        if (context == null) {
            throw new IllegalStateException("CacheUtil.init(Context) has not been called");
        }
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Dashes are removed from the UUID, leaving 32 hex characters before the suffix.
        return new File(dir, UUID.randomUUID().toString().replace("-", "") + suffix).getAbsolutePath();
    }
}

package cn.com.torromex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts the server calls need. init must run first (the Application does it).
 */
public class DeviceUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * False when there is no active network; otherwise whether it reports itself available.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * The id the server binds device certificates and biometric logins to. It is the system's
     * ANDROID_ID (or a random id when the system has none), fixed in SPUtil under "DEVICE_ID" at
     * first use so it never changes for this installation.
     */
    public static String getDeviceID() {
        String id = SPUtil.get("DEVICE_ID", String.class);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            SPUtil.put("DEVICE_ID", id);
        }
        return id;
    }
}

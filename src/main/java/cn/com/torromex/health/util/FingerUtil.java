/*
 * Checks whether the device can use fingerprint login, and hands a callback to the fingerprint
 * prompt builder of the biometricprompt library.
 */
package cn.com.torromex.health.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager;

public class FingerUtil {

    /**
     * Result codes: 0 is usable; 1 means the API level is below M; 2 means no fingerprint
     * hardware, or any exception during the checks; 3 means no secure lock screen is set; 4 means
     * no enrolled fingerprints. The checks run in that order, so a device missing both a lock
     * screen and fingerprints reports 3.
     */
    public static int checkSupport(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i("error", "您的系统版本过低，不支持指纹功能");
                return 1;

            } else {
                KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
                if (!fingerprintManager.isHardwareDetected()) {
                    Log.i("error", "您的手机不支持指纹功能");
                    return 2;

                } else if (!keyguardManager.isKeyguardSecure()) {
                    Log.i("error", "您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                    return 3;

                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Log.i("error", "您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                    return 4;

                }else {
                    return 0;
                }
            }
        }catch (Exception e){

        }
        return 2;
    }

    public static void show(Activity activity, FingerprintCallback callback) {
        // Only sets the callback and calls build on the library builder; the prompt itself and the
        // result handling belong to that library.
        new FingerprintVerifyManager.Builder(activity)
                .callback(callback)
                .build();
    }
}

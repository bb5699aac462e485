/* Stand-in for com.huawei.facerecognition.FaceManager (Huawei face-recognition device API), which no
   registry serves here: it reports a 2D face sensor with an enrolled face, and authenticate shows a
   prompt "Face recognition (stand-in)" on the activity in front, whose buttons answer success,
   failure or cancel through the callback. */
package com.huawei.facerecognition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FaceManager {
    /** Error code of a cancelled authentication, as the platform's face API uses. */
    private static final int FACE_ERROR_CANCELED = 5;
    private static Activity sFront;
    private static Application sTracked;

    FaceManager(Context context) {
        if (context instanceof Activity) sFront = (Activity) context;
        trackFrontActivity((Application) context.getApplicationContext());
    }

    public FaceRecognitionCapability getFaceRecognitionCapability() {
        FaceRecognitionCapability capability = new FaceRecognitionCapability();
        capability.isSupport = isHardwareDetected();
        capability.isEnrolled = hasEnrolledTemplates();
        return capability;
    }

    public boolean isHardwareDetected() {
        return true;
    }

    public boolean hasEnrolledTemplates() {
        return true;
    }

    /** crypto is not used; the answer is delivered on handler, or on the main thread when it is null. */
    public void authenticate(Object crypto, CancellationSignal cancel, int flags, AuthenticationCallback callback, Handler handler) {
        Handler answer = handler != null ? handler : new Handler(Looper.getMainLooper());
        Activity activity = sFront;
        if (activity == null || activity.isFinishing()) {
            answer.post(() -> callback.onAuthenticationError(FACE_ERROR_CANCELED, "No screen to show the face prompt on"));
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Face recognition (stand-in)")
                .setPositiveButton("Succeed", (d, w) -> answer.post(() -> callback.onAuthenticationSucceeded(new AuthenticationResult())))
                .setNeutralButton("Fail", (d, w) -> answer.post(callback::onAuthenticationFailed))
                .setNegativeButton("Cancel", (d, w) -> answer.post(() -> callback.onAuthenticationError(FACE_ERROR_CANCELED, "Face authentication cancelled")))
                .setCancelable(false)
                .show();
        if (cancel != null) cancel.setOnCancelListener(dialog::dismiss);
    }

    private static synchronized void trackFrontActivity(Application application) {
        if (sTracked == application) return;
        sTracked = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { sFront = a; }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { if (sFront == a) sFront = null; }
        });
    }

    public static class FaceRecognitionCapability {
        public boolean isSupport;
        public boolean isEnrolled;
        public boolean is3D;
    }

    public static class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}

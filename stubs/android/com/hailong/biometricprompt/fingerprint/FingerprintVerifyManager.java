/* Stand-in for com.hailong.biometricprompt.fingerprint (BiometricPrompt wrapper), which no registry
   serves here: there is no fingerprint sensor, so a prompt "Fingerprint (stand-in)" lets the user
   answer success, failure, use password or cancel. */
package com.hailong.biometricprompt.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;

public class FingerprintVerifyManager {

    private FingerprintVerifyManager(Activity activity, FingerprintCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("Fingerprint (stand-in)")
                .setItems(new String[]{"Succeed", "Fail", "Use password"}, (d, which) -> {
                    if (which == 0) callback.onSucceeded();
                    else if (which == 1) callback.onFailed();
                    else callback.onUsepwd();
                })
                .setNegativeButton("Cancel", (d, which) -> callback.onCancel())
                .setCancelable(false)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;
        private FingerprintCallback mCallback;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder callback(FingerprintCallback callback) {
            mCallback = callback;
            return this;
        }

        /** Starts the check: the prompt shows at once. */
        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(mActivity, mCallback);
        }
    }
}

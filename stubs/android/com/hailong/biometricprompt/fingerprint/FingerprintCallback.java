/* Stand-in for com.hailong.biometricprompt.fingerprint (BiometricPrompt wrapper), which no registry
   serves here: the answers of a fingerprint check. */
package com.hailong.biometricprompt.fingerprint;

public interface FingerprintCallback {
    void onHwUnavailable();

    void onNoneEnrolled();

    void onSucceeded();

    void onFailed();

    void onUsepwd();

    void onCancel();
}

/* Stand-in for com.webank.facelight (WeBank cloud face verification SDK), which no registry serves
   here: login checks the parameters, and the verification is a prompt "Face verification (stand-in)"
   whose buttons answer success, failure (comparison failed) or cancel. As WeBank's cloud records each
   order's outcome for the platform server to query, the stand-in reports the answer (with the order's
   ids and sign) to the replacement server at the app's resource string "domain" (webank/face/report)
   before it hands it to the listener on the main thread. */
package com.webank.facelight.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private InputData mInputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** Reads "inputData" from data; fails in domain WBFaceErrorDomainParams without a faceId or order number. */
    public void initSdk(Activity activity, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Serializable input = data == null ? null : data.getSerializable("inputData");
        if (!(input instanceof InputData) || TextUtils.isEmpty(((InputData) input).faceId)
                || TextUtils.isEmpty(((InputData) input).agreementNo)) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "inputData lacks faceId or order number"));
            return;
        }
        mInputData = (InputData) input;
        listener.onLoginSuccess();
    }

    public void startWbFaceVerifySdk(Activity activity, WbCloudFaceVerifyResultListener listener) {
        InputData order = mInputData;
        String server = activity.getString(activity.getResources().getIdentifier("domain", "string", activity.getPackageName()));
        new AlertDialog.Builder(activity)
                .setTitle("Face verification (stand-in)")
                .setMessage("Order " + (order == null ? "" : order.agreementNo))
                .setPositiveButton("Pass", (d, w) -> report(server, order, "pass", listener,
                        new WbFaceVerifyResult(true, null, "99", "99")))
                .setNeutralButton("Fail", (d, w) -> report(server, order, "fail", listener, new WbFaceVerifyResult(false,
                        new WbFaceError("WBFaceErrorDomainCompareServer", "Face does not match"), "99", "20")))
                .setNegativeButton("Cancel", (d, w) -> report(server, order, "cancel", listener, new WbFaceVerifyResult(false,
                        new WbFaceError("WBFaceErrorDomainNativeProcess", "User cancelled"), null, null)))
                .setCancelable(false)
                .show();
    }

    /** Records the outcome with the order's ids and sign, then answers on the main thread (a network error if it could not). */
    private static void report(String server, InputData order, String outcome, WbCloudFaceVerifyResultListener listener,
                               WbFaceVerifyResult result) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            WbFaceVerifyResult answer = result;
            try {
                String form = "faceId=" + enc(order.faceId) + "&orderNo=" + enc(order.agreementNo) + "&appId=" + enc(order.openApiAppId)
                        + "&version=" + enc(order.openApiAppVersion) + "&nonce=" + enc(order.openApiNonce) + "&userId=" + enc(order.userId)
                        + "&sign=" + enc(order.userSign) + "&result=" + outcome;
                HttpURLConnection http = (HttpURLConnection) new URL(server + "webank/face/report").openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                String body = new String(readAll(http), StandardCharsets.UTF_8);
                if (http.getResponseCode() != 200 || !body.contains("\"success\":true")) {
                    answer = new WbFaceVerifyResult(false, new WbFaceError("WBFaceErrorDomainCompareNetwork", body), null, null);
                }
            } catch (Exception e) {
                answer = new WbFaceVerifyResult(false, new WbFaceError("WBFaceErrorDomainCompareNetwork", String.valueOf(e)), null, null);
            }
            WbFaceVerifyResult done = answer;
            main.post(() -> listener.onFinish(done));
        }, "webank-face-report").start();
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static byte[] readAll(HttpURLConnection http) throws java.io.IOException {
        try (java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The verification parameters the platform server hands out for one order. */
    public static class InputData implements Serializable {
        public final String faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, userId, userSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String userId, String userSign, FaceVerifyStatus.Mode verifyMode,
                         String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.userId = userId;
            this.userSign = userSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}

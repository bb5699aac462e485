/* Stand-in for com.webank.facelight (WeBank cloud face verification SDK), which no registry serves
   here: login checks the parameters, and the verification is a prompt "Face verification (stand-in)"
   whose buttons answer success, failure (comparison failed) or cancel. */
package com.webank.facelight.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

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
        new AlertDialog.Builder(activity)
                .setTitle("Face verification (stand-in)")
                .setMessage("Order " + (mInputData == null ? "" : mInputData.agreementNo))
                .setPositiveButton("Pass", (d, w) -> listener.onFinish(new WbFaceVerifyResult(true, null, "99", "99")))
                .setNeutralButton("Fail", (d, w) -> listener.onFinish(new WbFaceVerifyResult(false,
                        new WbFaceError("WBFaceErrorDomainCompareServer", "Face does not match"), "99", "20")))
                .setNegativeButton("Cancel", (d, w) -> listener.onFinish(new WbFaceVerifyResult(false,
                        new WbFaceError("WBFaceErrorDomainNativeProcess", "User cancelled"), null, null)))
                .setCancelable(false)
                .show();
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

/* Stand-in for com.webank.facelight (WeBank cloud face verification SDK), which no registry serves
   here: the answer of the SDK's login. */
package com.webank.facelight.api.listeners;

import com.webank.facelight.api.result.WbFaceError;

public interface WbCloudFaceVerifyLoginListener {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}

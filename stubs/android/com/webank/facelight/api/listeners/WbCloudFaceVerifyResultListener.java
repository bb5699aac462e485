/* Stand-in for com.webank.facelight (WeBank cloud face verification SDK), which no registry serves
   here: the answer of a face verification. */
package com.webank.facelight.api.listeners;

import com.webank.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
    void onFinish(WbFaceVerifyResult result);
}

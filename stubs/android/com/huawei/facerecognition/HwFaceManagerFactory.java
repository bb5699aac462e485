/* Stand-in for com.huawei.facerecognition (Huawei face-recognition device API), which no registry
   serves here: hands out the stand-in FaceManager. */
package com.huawei.facerecognition;

import android.content.Context;

public final class HwFaceManagerFactory {

    private HwFaceManagerFactory() {
    }

    public static FaceManager getFaceManager(Context context) {
        return new FaceManager(context);
    }
}

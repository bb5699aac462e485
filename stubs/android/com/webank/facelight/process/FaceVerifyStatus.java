/* Stand-in for com.webank.facelight (WeBank cloud face verification SDK), which no registry serves
   here: the verification modes. */
package com.webank.facelight.process;

public class FaceVerifyStatus {

    public enum Mode {
        /** Liveness by light reflection plus action. */
        GRADE
    }
}

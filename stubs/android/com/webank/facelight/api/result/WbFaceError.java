/* Stand-in for com.webank.facelight (WeBank cloud face verification SDK), which no registry serves
   here: an error, by domain (e.g. "WBFaceErrorDomainParams") and description. */
package com.webank.facelight.api.result;

public class WbFaceError {
    private final String domain;
    private final String desc;

    public WbFaceError(String domain, String desc) {
        this.domain = domain;
        this.desc = desc;
    }

    public String getDomain() {
        return domain;
    }

    public String getDesc() {
        return desc;
    }
}

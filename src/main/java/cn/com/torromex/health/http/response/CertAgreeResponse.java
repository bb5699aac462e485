/*
 * Carries a single CertAgree body holding two record ids, stored and returned as given with no
 * checks. The body field is public, so code can read or replace it directly as well as through
 * setBody and getBody.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class CertAgreeResponse extends BaseResponse {

    public CertAgree body;

    public void setBody(CertAgree body) {
        this.body = body;
    }


    @Override
    public String toString() {
        // Prints "body=null" until a body has been assigned by either route.
        return "CertAgreeResponse(body=" + getBody() + ")";
    }

    public CertAgree getBody() {
        return this.body;
    }

    /**
     * A non-static inner class: each instance keeps a reference to an enclosing CertAgreeResponse
     * and must be created through one, as in response.new CertAgree().
     */
    public class CertAgree implements Serializable {
        private String deviceRecordId;
        private String cloudRecordId;

        public void setDeviceRecordId(String deviceRecordId) {
            this.deviceRecordId = deviceRecordId;
        }

        public void setCloudRecordId(String cloudRecordId) {
            this.cloudRecordId = cloudRecordId;
        }

        @Override
        public String toString() {
            return "CertAgreeResponse.CertAgree(deviceRecordId=" + getDeviceRecordId() + ", cloudRecordId=" + getCloudRecordId() + ")";
        }


        public String getDeviceRecordId() {
            return this.deviceRecordId;
        }

        public String getCloudRecordId() {
            return this.cloudRecordId;
        }


    }
}

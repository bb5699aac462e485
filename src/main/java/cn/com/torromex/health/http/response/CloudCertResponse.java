/*
 * Holds a list of CloudCert records as the body of a BaseResponse. Each record carries a
 * certificate's serial, subject, issuer, validity bounds, owner details and an update flag. Every
 * value but one is kept as unparsed text; enableUpdate is a primitive boolean. toString chains
 * from the list into each record's toString, so the whole list, owner identity fields included,
 * appears in one string.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudCertResponse extends BaseResponse {

    /**
     * Null until setBody is called. The list reference is stored, not copied, so changes made to
     * it afterwards are visible through getBody.
     */
    private List<CloudCert> body;

    @Override
    public String toString() {
        // List.toString calls each CloudCert's toString, giving text like
        // "CloudCertResponse(body=[CloudCertResponse.CloudCert(sn=..., ...)])".
        return "CloudCertResponse(body=" + getBody() + ")";
    }

    public void setBody(List<CloudCert> body) {
        this.body = body;
    }


    public List<CloudCert> getBody() {
        return this.body;
    }

    /**
     * Static nested, so records can be created and filled without a CloudCertResponse instance.
     */
    public static class CloudCert implements Serializable {
        private String sn;
        private String subject;
        /**
         * notBefore and notAfter are plain strings. No parsing happens here, and nothing checks
         * that one precedes the other or compares them with the current time.
         */
        private String notBefore;
        private String notAfter;
        private String realName;
        /**
         * Printed in full by toString, together with realName.
         */
        private String idCardNumber;
        private String issuerDn;
        private String createTime;
        /**
         * Primitive, so it is false until setEnableUpdate(true) is called. An absent value and an
         * explicit false look the same.
         */
        private boolean enableUpdate;

        @Override
        public String toString() {
            // Reads each field through its getter, using isEnableUpdate for the boolean. Null
            // strings print as "null".
            return "CloudCertResponse.CloudCert(sn=" + getSn() + ", subject=" + getSubject() + ", notBefore=" + getNotBefore() + ", notAfter=" + getNotAfter() + ", realName=" + getRealName() + ", idCardNumber=" + getIdCardNumber() + ", issuerDn=" + getIssuerDn() + ", createTime=" + getCreateTime() + ", enableUpdate=" + isEnableUpdate() + ")";
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setNotBefore(String notBefore) {
            this.notBefore = notBefore;
        }

        public void setNotAfter(String notAfter) {
            this.notAfter = notAfter;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public void setIdCardNumber(String idCardNumber) {
            this.idCardNumber = idCardNumber;
        }

        public void setIssuerDn(String issuerDn) {
            this.issuerDn = issuerDn;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setEnableUpdate(boolean enableUpdate) {
            this.enableUpdate = enableUpdate;
        }


        public String getSn() {
            return this.sn;
        }

        public String getSubject() {
            return this.subject;
        }

        public String getNotBefore() {
            return this.notBefore;
        }

        public String getNotAfter() {
            return this.notAfter;
        }

        public String getRealName() {
            return this.realName;
        }

        public String getIdCardNumber() {
            return this.idCardNumber;
        }

        public String getIssuerDn() {
            return this.issuerDn;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        /**
         * With setEnableUpdate, this is-prefixed accessor forms a JavaBeans property named
         * "enableUpdate".
         */
        public boolean isEnableUpdate() {
            return this.enableUpdate;
        }
    }
}

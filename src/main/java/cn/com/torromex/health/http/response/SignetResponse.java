/*
 * Wraps a reply whose body is a list of Signet entries, each a flat record of one seal's details.
 * The list is held by reference and may be null. Each entry is filled field by field through
 * setters, with ints left at 0 when unset, and no method here relates one field to another.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.ToString;

@ToString
public class SignetResponse extends BaseResponse {
    /**
     * Unlike most responses in this package, the body is a bare list with no Body wrapper, so only
     * the list itself needs a null check.
     */
    private List<Signet> body;

    public void setBody(List<Signet> body) {
        this.body = body;
    }

    public List<Signet> getBody() {
        return body;
    }

    @ToString
    public static class Signet implements Serializable {
        private String sealInfoId;
        /**
         * Two Base64 text fields exist, imageBase64 and base64; they are independent, and setting
         * one leaves the other unchanged.
         */
        private String imageBase64;
        private String sealName;
        private String typeName;
        private String alias;
        private int code;
        /**
         * An int rather than a boolean, and an entry whose flag was never set reads 0, so finding
         * the default seal means scanning the list and comparing this value.
         */
        private int defaultSeal;
        private String requestId;
        private String base64;
        private String sealTypeId;
        /**
         * Held as a string, so any date or day-count arithmetic must parse it first.
         */
        private String validDay;

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setBase64(String base64) {
            this.base64 = base64;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setDefaultSeal(int defaultSeal) {
            this.defaultSeal = defaultSeal;
        }

        public void setImageBase64(String imageBase64) {
            this.imageBase64 = imageBase64;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setSealInfoId(String sealInfoId) {
            this.sealInfoId = sealInfoId;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public void setSealTypeId(String sealTypeId) {
            this.sealTypeId = sealTypeId;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setValidDay(String validDay) {
            this.validDay = validDay;
        }

        public String getSealInfoId() {
            return sealInfoId;
        }

        public String getImageBase64() {
            return imageBase64;
        }

        public String getSealName() {
            return sealName;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getAlias() {
            return alias;
        }

        public int getCode() {
            return code;
        }

        public int getDefaultSeal() {
            return defaultSeal;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getBase64() {
            return base64;
        }

        public String getSealTypeId() {
            return sealTypeId;
        }

        public String getValidDay() {
            return validDay;
        }
    }
}

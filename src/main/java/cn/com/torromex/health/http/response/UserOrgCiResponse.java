/*
 * Wraps a reply whose body holds three counts: certificates, CI and seals. Each is an int that
 * reads 0 until set, so a missing value and a real zero look the same.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class UserOrgCiResponse extends BaseResponse {

    private UserOrgCi body;

    public void setBody(UserOrgCi body) {
        this.body = body;
    }

    public UserOrgCi getBody() {
        return body;
    }

    @ToString
    public static class UserOrgCi implements Serializable {
        /**
         * The same three counts also appear per organization in UserOrgResponse.UserOrg, but
         * nothing here links or sums them.
         */
        private int certNumber;
        private int ciNumber;
        private int sealNumber;

        public void setCertNumber(int certNumber) {
            this.certNumber = certNumber;
        }

        public void setCiNumber(int ciNumber) {
            this.ciNumber = ciNumber;
        }

        public void setSealNumber(int sealNumber) {
            this.sealNumber = sealNumber;
        }

        public int getCertNumber() {
            return certNumber;
        }

        public int getCiNumber() {
            return ciNumber;
        }

        public int getSealNumber() {
            return sealNumber;
        }
    }

}

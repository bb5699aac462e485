/*
 * Wraps a reply holding two strings, the data to sign and a business type, in a Body object; both
 * start as null and are stored without checks.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class ScanLoginSignResponse extends BaseResponse {
    private Body body;

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    @ToString
    public static class Body implements Serializable{
        /**
         * The content is passed through as a string; any encoding it uses is not handled here.
         */
        private String toSign;
        private String busiType;

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        public String getToSign() {
            return toSign;
        }

        public String getBusiType() {
            return busiType;
        }
    }
}

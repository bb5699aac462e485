/*
 * Holds a single toSign string as the body of a BaseResponse subclass. setBody attaches the nested
 * Body, and getBody returns it, or null if none was set.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class P1SignResponse extends BaseResponse {

    private Body body;

    @Override
    public String toString() {
        return "P1SignResponse(body=" + this.getBody() + ")";
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return this.body;
    }

    public static class Body implements Serializable {
        /**
         * Stored as given, with no encoding or checks. When unset it is null, and toString prints
         * toSign=null.
         */
        private String toSign;

        @Override
        public String toString() {
            return "P1SignResponse.Body(toSign=" + this.getToSign() + ")";
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        public String getToSign() {
            return this.toSign;
        }
    }
}

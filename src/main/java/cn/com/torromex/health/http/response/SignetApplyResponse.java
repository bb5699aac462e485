/*
 * Wraps a reply whose body holds a single key string, returned as-is and null until set.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class SignetApplyResponse extends BaseResponse {
    private Body body;

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    @ToString
    public static class Body implements Serializable {
        /**
         * Stored as plain text with no format check.
         */
        private String key;

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

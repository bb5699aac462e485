/*
 * Wraps one Body holding a single key string as the response body. Setters store references
 * unchanged, and toString nests Body's text inside the wrapper's.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

/**
 * 授权码响应
 */
public class CodeResponse extends BaseResponse {

    private Body body;

    @Override
    public String toString() {
        return "CodeResponse(body=" + getBody() + ")";
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return this.body;
    }

    public static class Body implements Serializable {

        /**
         * Null until setKey is called. toString prints it as is, so logging the response writes
         * the key out in full.
         */
        private String key;

        @Override
        public String toString() {
            return "CodeResponse.Body(key=" + getKey() + ")";
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

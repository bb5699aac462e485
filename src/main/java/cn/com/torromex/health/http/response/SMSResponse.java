/*
 * Wraps a reply whose only payload is a single uuid string inside a Body; the body stays null
 * until setBody is called.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class SMSResponse extends BaseResponse {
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
         * Kept as plain text; no UUID format is checked.
         */
        private String uuid;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getUuid() {
            return uuid;
        }
    }

}

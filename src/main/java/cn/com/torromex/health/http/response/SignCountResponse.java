/*
 * Wraps a reply whose body holds one count of items awaiting the caller's signature.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class SignCountResponse extends BaseResponse {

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
         * The field name starts with a capital letter, but JavaBeans introspection sees the
         * property as waitMeSignDataNumber through its accessors; an unset count reads 0.
         */
        private int WaitMeSignDataNumber;// 待签数量

        public void setWaitMeSignDataNumber(int waitMeSignDataNumber) {
            WaitMeSignDataNumber = waitMeSignDataNumber;
        }

        public int getWaitMeSignDataNumber() {
            return WaitMeSignDataNumber;
        }
    }
}

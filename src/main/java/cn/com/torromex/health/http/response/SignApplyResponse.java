/*
 * Response for a sign-apply request: the fields inherited from BaseResponse plus a body that
 * carries one key string.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SignApplyResponse extends BaseResponse {

    private Body body;

    @Getter
    @Setter
    @ToString
    public static class Body implements Serializable{

        /**
         * 密钥
         */
        private String key;

    }

}

/*
 * Adds a single plain string body to the shared envelope, with Lombok accessors and toString.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * body 为字符串的响应(nonce、二维码 base64 等)
 */
@Getter
@Setter
@ToString
public class StringResponse extends BaseResponse {

    private String body;
}

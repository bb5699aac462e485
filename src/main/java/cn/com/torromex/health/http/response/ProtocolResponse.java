/*
 * Extends the shared response envelope with one Protocol body holding a name, HTML content and
 * version. Protocol is Serializable, so the whole response can be.
 */
package cn.com.torromex.health.http.response;

import java.io.Serializable;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 协议内容响应
 */
@Getter
@Setter
@ToString
public class ProtocolResponse extends BaseResponse {

    private Protocol body;

    @Getter
    @Setter
    @ToString
    public static class Protocol implements Serializable {
        /** 协议名称 */
        private String name;
        /** 协议内容(HTML) */
        private String protocolContent;
        /** 协议版本 */
        private String version;
    }
}

/*
 * Holds a plain list of strings as the response body, kept by reference with no copying or checks.
 * toString prints "body=null" until setBody is called.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.util.List;

public class CertUNResponse extends BaseResponse {

    /**
     * 不可更新证书编码
     */
    private List<String> body;

    public void setBody(List<String> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "CertUNResponse(body=" + getBody() + ")";
    }

    public List<String> getBody() {
        return this.body;
    }


}

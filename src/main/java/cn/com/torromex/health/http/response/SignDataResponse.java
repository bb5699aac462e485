/*
 * Wraps a reply whose body is a single SignData record, held directly with no nested Body class
 * and null until set.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.http.response.BaseResponse;

import lombok.ToString;

@ToString
public class SignDataResponse extends BaseResponse {
    private SignData body;

    public void setBody(SignData body) {
        this.body = body;
    }

    public SignData getBody() {
        return body;
    }
}

/*
 * Wraps a single Licenses entity as the response body. setBody stores the reference as given, and
 * toString appends the body's own toString, or "null" when nothing has been set.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.http.response.BaseResponse;

public class CiResponse extends BaseResponse {

    private Licenses body;

    @Override
    public String toString() {
        return "CiResponse(body=" + getBody() + ")";
    }

    public void setBody(Licenses body) {
        this.body = body;
    }

    public Licenses getBody() {
        return this.body;
    }
}

/*
 * Holds the list of Cert entities sent as the body of a BaseResponse. setBody keeps the list
 * reference unchanged, and toString takes the body's text from List.toString.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.http.response.BaseResponse;

import java.util.List;

public class CertResponse extends BaseResponse {

    private List<Cert> body;


    @Override
    public String toString() {
        return "CertResponse(body=" + getBody() + ")";
    }

    public void setBody(List<Cert> body) {
        this.body = body;
    }


    public List<Cert> getBody() {
        return this.body;
    }

}

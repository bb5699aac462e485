/*
 * Wraps a BaseResponse whose body carries the string parameters of one face-verification request,
 * faceId through orderNo. Body takes setters at class level and getters per field.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class FaceParamResponse extends BaseResponse {

  @Setter
  @Getter
  private Body body;

  @ToString
  @Setter
  public static class Body implements Serializable {
    @Getter
    private String faceId;
    @Getter
    private String sign;
    @Getter
    private String license;
    @Getter
    private String appId;
    @Getter
    private String userId;
    @Getter
    private String nonce;
    //订单号
    @Getter
    private String orderNo;
  }
}

/*
 * A BaseResponse whose body is a Token holding the token string and an origin.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class LoginResponse extends BaseResponse {

  @Setter
  @Getter
  private Token body;

  @ToString
  public static class Token implements Serializable {
    @Setter
    @Getter
    private String token;

    /**
     * origin starts as "1" and keeps that value unless a setter or the deserializer replaces it.
     */
    @Setter
    @Getter
    private String origin = "1";
  }
}

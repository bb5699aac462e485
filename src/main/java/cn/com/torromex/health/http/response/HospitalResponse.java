/*
 * Carries a list of Hospital records as the body of a BaseResponse. Hospital puts a setter and
 * getter on each field rather than a class-level @Setter. It keeps deleted as a primitive boolean,
 * so a record left unset reads false.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class HospitalResponse extends BaseResponse {

  @Setter
  @Getter
  private List<Hospital> body;

  @ToString
  public static class Hospital implements Serializable {

    @Setter
    @Getter
    private String id;
    @Setter
    @Getter
    private boolean deleted;
    @Setter
    @Getter
    private String createTime;
    @Setter
    @Getter
    private String updateTime;
    //医院名称
    @Setter
    @Getter
    private String deptName;
    //医院id
    @Setter
    @Getter
    private String caId;
    @Setter
    @Getter
    private String pid;
  }

}

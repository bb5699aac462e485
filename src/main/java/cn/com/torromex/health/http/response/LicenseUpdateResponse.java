/*
 * Returns one LicenseUpdate record as the body of a BaseResponse. The record holds a name, code,
 * level, qualification, category and an int status.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class LicenseUpdateResponse extends BaseResponse {

  @Setter
  @Getter
  private LicenseUpdate body;

  public static class LicenseUpdate implements Serializable {
    @Setter
    @Getter
    private String realName;
    @Setter
    @Getter
    private String code;
    @Setter
    @Getter
    private String level;
    @Setter
    @Getter
    private String qualification;
    @Setter
    @Getter
    private String category;
    /**
     * status is a primitive int, so left unset it reads 0 rather than null.
     */
    @Setter
    @Getter
    private int status;

    @Override
    public String toString() {
      return "LicenseUpdateResponse.LicenseUpdate(realName=" + this.getRealName() + ", code=" + this.getCode() + ", level=" + this.getLevel() + ", qualification=" + this.getQualification() + ", category=" + this.getCategory() + ", status=" + this.getStatus() + ")";
    }
  }
}

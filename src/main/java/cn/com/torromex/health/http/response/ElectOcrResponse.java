/*
 * Holds what a recognition call read from a certificate: a BaseResponse whose body is one ElectOcr
 * record of identity, licence and issue fields, all kept as strings. ElectOcr gets a setter for
 * every field from its class-level @Setter and a getter on each field.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ElectOcrResponse extends BaseResponse {

  @Setter
  @Getter
  private ElectOcr body;

  @ToString
  @Setter
  public static class ElectOcr implements Serializable {

    @Getter
    private String baseInfoId;
    @Getter
    private String photoUid;
    @Getter
    private String licenseUid;
    //个人签名图片id
    @Getter
    private String updateDataUid;
    //卡种
    @Getter
    private String category;
    //证件编号
    @Getter
    private String code;
    //姓名
    @Getter
    private String realName;
    @Getter
    private String sex;
    @Getter
    private String nation;
    @Getter
    private String birthday;
    //芯片号
    @Getter
    private String cpetCode;
    @Getter
    private String qualification;
    @Getter
    private String level;
    @Getter
    private String type;
    @Getter
    private String ranged;
    @Getter
    private String areaName;
    @Getter
    private String unitName;
    @Getter
    private String issueAuthority;
    /**
     * The issue and end times, like birthday, are plain strings, so nothing here checks their
     * format.
     */
    @Getter
    private String issueTime;
    @Getter
    private String endTime;
  }

}

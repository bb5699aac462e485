/*
 * A BaseResponse whose body holds a single Licenses entity, the one-record form of
 * LicensesResponse.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.http.response.BaseResponse;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class LicensesDetailResponse extends BaseResponse {

  @Setter
  @Getter
  private Licenses body;

}

/*
 * A BaseResponse whose body holds a list of Licenses entities, while LicensesDetailResponse
 * carries just one.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.http.response.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class LicensesResponse extends BaseResponse {
    @Setter
    @Getter
    private List<Licenses> body;
}

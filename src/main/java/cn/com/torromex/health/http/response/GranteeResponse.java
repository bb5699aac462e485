/*
 * A BaseResponse whose body carries a list of Signatory entities, read and written through
 * Lombok-built accessors.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.http.response.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class GranteeResponse extends BaseResponse {
    @Setter
    @Getter
    private List<Signatory> body;
}

/*
 * Response whose whole body is a single boolean result.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 返回boolean
 */
@Getter
@Setter
@ToString
public class BooleanResponse extends BaseResponse{

	/**
	 * A primitive, so it reads false when never set.
	 */
	private boolean body;
}

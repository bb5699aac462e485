/*
 * Response to a QR-code authorization application, returning its status and the resulting grant
 * record ID in one body.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 授权扫码申请响应
 */
@Getter
@Setter
@ToString
public class AuthQrApplyResponse extends BaseResponse{

	private AuthQrApply body;
	
	/**
	 * Both fields are Strings, status included.
	 */
	@Getter
	@Setter
	@ToString
	public static class AuthQrApply implements Serializable{
		/**状态*/
		private String status;
		/**授权记录ID*/
		private String grantRecordId;
	}
}

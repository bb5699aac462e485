/*
 * Batch cloud-signing response. Its body is a list of Original items, each pairing a data ID and
 * its text to sign with a signature, next to device and org IDs.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * 云端批量签名-数据响应
 */
@Getter
@Setter
@ToString
public class BatchSignResponse extends BaseResponse{

	private List<Original> body;
	/***终端id**/
	private String deviceId = "";
	/***身份标识**/
	private String orgId = "";
	
	/**
	 * The String fields start as empty strings rather than null.
	 */
	@Getter
	@Setter
	@ToString
	public static class Original implements Serializable{
		/***数据类型**/
		private int dataType;
		/*数据ID*/
		private String dataId = "";
		/**签名原文*/
		private String toSign = "";
		/**签名*/
		private String signature = "";
		/**用户名*/
		private String dunUserName = "";
	}
}

/*
 * Response describing one cloud auto-sign authorization record, wrapped in a single AutoSign body.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 云签免签数据响应
 */
@Getter
@Setter
@ToString
public class AutoSignResponse extends BaseResponse{

	private AutoSign body;
	
	@Getter
	@Setter
	@ToString
	public static class AutoSign implements Serializable{
		/**免签ID*/
		private String id;
		private String createTime;
		private String updateTime;
		private String deleted;
		/**
		 * The snake_case fields sit beside camelCase ones of the same meaning, such as user_id and
		 * userId, or cert_id and certId. Each is a separate property, so which one gets filled
		 * depends on the key names in the incoming data.
		 */
		private String user_id;
		private String cert_id;
		private String auth_date;
		private String revoke_date;
		private String auth_content;
		private String auth_sig;
		private String auth_ts;
		/**
		 * active is the only int here, so it reads 0 when never set.
		 */
		private int active;
		/**用户id*/
		private String userId;
		/**证书id*/
		private String certId;
		/**组织id*/
		private String orgId;
		/**授权时间*/
		private String authDate;
		/**取消时间*/
		private String revokeDate;
		/**授权信息*/
		private String authContent;
		/**授权签名*/
		private String authSig;
		/**授权时间戳
		 */
		private String authTs;
	}
}

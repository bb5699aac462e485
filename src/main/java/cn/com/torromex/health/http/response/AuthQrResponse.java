/*
 * Response carrying an authorization QR code, its unique ID and its expiry time inside one AuthQr
 * body.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 授权扫码响应
 */
@Getter
@Setter
@ToString
public class AuthQrResponse extends BaseResponse{
	
	private AuthQr body;
	
	/**
	 * expireTime is kept as a String and is not parsed into a time.
	 */
	@Getter
	@Setter
	@ToString
	public static class AuthQr implements Serializable{
		/**过期时间*/
		private String expireTime;
		/**二维码*/
		private String qrCode;
		/**二维码唯一标识*/
		private String qrCodeUid;
	}

}

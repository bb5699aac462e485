/*
 * Response to a pre-application for a personal signing certificate, wrapping the certificate data
 * in one Cert body next to the BaseResponse fields.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 个人签章预申请数字证书
 */
@Getter
@Setter
@ToString
public class ApplyCertResponse extends BaseResponse{

	private Cert body;
	
	/**
	 * All fields, including the certificates and the encryption key, are plain Strings with no
	 * parsing done here.
	 */
	@Getter
	@Setter
	@ToString
	public static class Cert implements Serializable{
		/**证书序列号*/
		private String sn;
		/**加密公钥*/
		private String encKey;
		/**加密公钥算法标识*/
		private String protectedType;
		/**填充方式*/
		private String padding;
		/**加密证书*/
		private String encCert;
		/**签名证书*/
		private String signCert;
		/**保护强度*/
		private String parameter;
		/**对称加密算法标识*/
		private String symAlg;
		/**证书ID*/
		private String certId;
	}
	
}

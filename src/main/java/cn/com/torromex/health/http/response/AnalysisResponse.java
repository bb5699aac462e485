/*
 * Response carrying the parsed result of an electronic file: the inherited BaseResponse fields sit
 * beside one body holding an Analysis record, with getters, setters and toString generated by
 * Lombok.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 电子文件解析结果
 */
@Getter
@Setter
@ToString
public class AnalysisResponse extends BaseResponse {

	/**
	 * Stays null until set, so check it before reading the analysis fields.
	 */
	private Analysis body;

	/**
	 * Every field is a String except pageTotal, a primitive int that reads 0 when never set.
	 */
	@Getter
	@Setter
	@ToString
	public static class Analysis implements Serializable {
		/**授权类型**/
		private String busiType;
		/**验签原文**/
		private String toSign;
		/**电子文件类型**/
		private String dataType;
		/***Sdk appid**/
		private String appId;
		/**全局唯一id**/
		private String dataBaseId;
		/**开启自动签名**/
		private String enableAutoSign;
		/**开启免密查看**/
		private String enablePwdFree;
		/**二维码唯一标识**/
		private String qrCodeUid;
		/**被授权人**/
		private String granteeId;
		/**授权记录ID**/
		private String grantRecordId;
		/**文件ID**/
		private String fileUid;
		/**文件页数**/
		private int pageTotal;
	}
}

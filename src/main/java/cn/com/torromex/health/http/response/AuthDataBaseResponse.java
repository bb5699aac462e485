/*
 * Paged response listing cloud data waiting to be signed, with the SignData records and paging
 * figures held in one Body.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * 待签名云端数据响应
 */
@Getter
@Setter
@ToString
public class AuthDataBaseResponse extends BaseResponse{

	private Body body;
	
	/**
	 * pageAt and pageSize are ints, but totalPage and totalRow are Strings, so they need parsing
	 * before any arithmetic.
	 */
	@Getter
	@Setter
	@ToString
	public static class Body implements Serializable{
		/**
		 * 签名数据记录list
		 */
		private List<SignData> list;
		/**
		 * 页码
		 */
		private int pageAt;
		/**
		 * 页大小
		 */
		private int pageSize;
		/**
		 * 总页数
		 */
		private String totalPage;
		/**
		 * 总记录数
		 */
		private String totalRow;
	}
}

/*
 * Paged response listing authorization records, with the AuthRecord entries and paging figures in
 * one Body, shaped like AuthDataBaseResponse.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.AuthRecord;
import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * 授权信息响应
 */
@Getter
@Setter
@ToString
public class AuthResponse extends BaseResponse{

	private Body body;
	
	/**
	 * pageAt and pageSize are ints, while totalPage and totalRow are Strings.
	 */
	@Getter
	@Setter
	@ToString
	public static class Body implements Serializable{
		
		/**
		 * 授权信息记录list
		 */
		private List<AuthRecord> list;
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

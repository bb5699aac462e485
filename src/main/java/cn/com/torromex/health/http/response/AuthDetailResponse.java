/*
 * Response holding the details of one authorization record between a grantor and a grantee,
 * wrapped in a single AuthDetail body.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 授权详情响应
 */
@Getter
@Setter
@ToString
public class AuthDetailResponse extends BaseResponse{

	/**
	 * Stays null until set, so check it before reading the record.
	 */
	private AuthDetail body;

	/**
	 * The times (createTime, updateTime, grantDate, revokeDate) are primitive longs, and deleted,
	 * type and status are ints, so values that were never set read as 0 rather than null. grantTs
	 * and waitSignCount are Strings.
	 */
	@Getter
	@Setter
	@ToString
	public static class AuthDetail implements Serializable{
		/** 唯一ID **/
		private String id;
		/** 创建时间 **/
		private long createTime;
		/** 更新时间 **/
		private long updateTime;
		/** 是否删除 **/
		private int deleted;
		/** 授权人ID **/
		private String grantorId;
		/** 授权人姓名 **/
		private String grantorName;
		/** 授权人部门 **/
		private String grantorDept;
		/** 被授权人ID **/
		private String granteeId;
		/** 被授权人姓名 **/
		private String granteeName;
		/** 被授权人部门 **/
		private String granteeDept;
		/** 所属orgId **/
		private String orgId;
		/** 授权时间 **/
		private long grantDate;
		/** 撤权时间 **/
		private long revokeDate;
		/** 授权内容 **/
		private String grantContent;
		/** 授权签名 **/
		private String grantSig;
		/** 授权时间戳 **/
		private String grantTs;
		/** 授权类型 **/
		private int type;
		/** 状态 **/
		private int status;
		/** 留言 **/
		private String comment;
		/** 待签数据数量 */
		private String waitSignCount;
	}
}

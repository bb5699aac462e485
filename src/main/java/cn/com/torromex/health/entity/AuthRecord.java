package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 授权记录(授权列表的一行)
 */
@Getter
@Setter
@ToString
public class AuthRecord implements Serializable {

    /** 唯一ID **/
    private String id;
    /** 授权人姓名 **/
    private String grantorName;
    /** 授权人部门 **/
    private String grantorDept;
    /** 被授权人姓名 **/
    private String granteeName;
    /** 被授权人部门 **/
    private String granteeDept;
    /** 授权时间，0 为未设置 **/
    private long grantDate;
    /** 撤权时间，0 为未设置 **/
    private long revokeDate;
    /** 授权类型 1 授权他人，其他为申请授权 **/
    private int type;
    /** 状态 0 待处理 1 已授权 2 已拒绝 3 已终止 **/
    private int status;
    /** 状态说明 **/
    private String statusStr;
    /** 留言(拒绝原因) **/
    private String comment;
}

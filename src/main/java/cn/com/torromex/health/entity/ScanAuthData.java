/*
 * Holds a user's identity and certificate details as plain fields: the required id and name, the
 * issuer, validity start and end dates, the certificate name, level, registration and practice
 * type codes, and an attachment uid. Lombok generates accessors, both constructors, a builder and
 * toString.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
@ToString
public class ScanAuthData implements Serializable {
    //认证类型
    private int type;
    //用户id 必填
    private String id;
    //用户姓名 必填
    private String name;
    //证书颁发机构
    private String caName;
    //证书颁发机构id
    private String caId;
    //有效期开始日期
    private String notBefore;
    //有效期结束日期
    private String notAfter;
    //证书名称，医生职业证书名称
    private String certName;
    //医生或护士证书的级别
    private String level;
    // 医生或护士证书的注册类型代码
    private String categoryCode;
    // 医生或护士证书的执业类型代码
    private String qualification;
    // 附件
    private String fileUid;
}

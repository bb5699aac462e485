package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 签名人员更改
 */
@Getter
@Setter
@ToString
public class Signatory implements Serializable {

    // 签名人用户id
    private String userId;
    // 签名人org id
    private String orgId;
    // 签名人科室
    private String dept;
    // 签名人名字
    private String uname;
    // 是否已选
    private boolean selected;


}

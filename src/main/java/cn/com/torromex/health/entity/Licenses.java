/*
 * Holds one license record's flat fields plus a nested LicensesBaseInfo; Lombok adds getters,
 * setters and toString, while equality stays identity-based because no equals or hashCode is
 * generated.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Licenses implements Serializable {

    private String id;

    private String userId;

    private String orgId;

    private String orgName;

    private String userRealName;

    private String avatar;

    private String name;

    private String category;

    private String categoryCode;

    private String ciType;

    private String ownerName;

    private String ownerIdCardNo;

    private String sex;

    private String nation;

    private String birthday;

    private String level;

    private String type;

    private String ranged;

    private String qualification;

    private String code;

    private String cpetCode;

    private String issueAuthority;

    private String issueTime;

    private String expireTime;

    /**
     * Primitive ints such as valid, photoStatus and deleted read 0 when unset, unlike the String
     * fields, which stay null.
     */
    private int valid;

    private String pin;

    private String fileUid;

    private String uuidFlag;

    private String hash;

    private String photoUid;

    private int photoStatus;

    private String unitName;

    private String areaName;

    private int pageTotal;

    private int pageWidth;

    private int pageHeight;

    private int deleted;

    private String createTime;

    private String updateTime;

    private String number;

    private String busiType;

    /**
     * Primitive boolean, so Lombok names its getter isTxStatus rather than getTxStatus, and an
     * unset value reads false.
     */
    private boolean txStatus;

    private String txHash;

    private String chainName;

    /**
     * The generated toString embeds this nested object's own toString.
     */
    private LicensesBaseInfo baseInfo;
}

/*
 * Carries one certificate record's fields as strings and ints, with Lombok-generated getters,
 * setters and toString but no equals or hashCode, so two instances compare by identity even when
 * every field matches.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Cert implements Serializable {

    private String id;

    private String deleted;

    private String userId;

    private String orgId;

    private String caId;

    private String pk;

    private String sm4Secret;

    private String cert;

    private String sn;

    private String certSn;

    private String subject;

    private String notBefore;

    private String notAfter;

    private String orderNumber;

    private String pin;

    private String realName;

    private String idCardNumber;

    private String orgCode;

    private String orgName;

    private int certType;

    private String cn;

    private String certCn;

    private String issuerDn;

    private String createTime;

    private int status;

    private String caName;

    private String dunUsername;

    /**
     * Starts as "-1" rather than null, so a fresh instance reads "-1" until set; updated below has
     * the same default.
     */
    private String expired = "-1";

    private String updated = "-1";

}

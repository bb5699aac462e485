/*
 * Groups scalar fields with a nested LicensesBaseInfo; @Data gives accessors and value equality,
 * and @Builder offers fluent construction alongside both constructors.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 电子证照基础数据
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ElectBaseInfo implements Serializable {

    /**
     * Primitive, so an unset status reads 0 rather than null.
     */
    private int status;

    private String remark;

    private String name;

    private String realName;

    private String level;

    private String categoryCode;

    private LicensesBaseInfo licensesBaseInfo;
}

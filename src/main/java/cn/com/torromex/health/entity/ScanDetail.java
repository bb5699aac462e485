/*
 * Holds the business code, user type and two string identifiers returned after a signature
 * document is scanned. Lombok generates accessors, both constructors, a builder and toString.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 扫描签名文档后返回
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
@ToString
public class ScanDetail implements Serializable {
    //业务代码
    private String dataType;
    //用户类型
    private String userType;
    //ID
    private String id;

    private String ciId;
}

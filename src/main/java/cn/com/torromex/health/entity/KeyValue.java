/*
 * Plain serializable pair; Lombok @Data generates accessors, equals, hashCode and toString for
 * both fields.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 结构化签名数据的一项：名称与取值(SignData.dataContent 为其 JSON 数组)
 */
@Data
public class KeyValue implements Serializable {

    private String key;

    private String value;
}

/*
 * Serializable location record; @Data generates accessors, value equality and toString.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class Location implements Serializable {
    private String id;
    private String name;
    private String provinceId;
}

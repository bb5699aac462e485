/*
 * Pairs an integer code with its text label; @Data generates accessors, equals, hashCode and
 * toString.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Sex implements Serializable {

    private int type;
    private String sex;
}

/*
 * Pairs a display name with an access path; Lombok's @Data generates accessors, equals, hashCode
 * and toString.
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
public class Server implements Serializable {

    //地址名称
    private String name;
    //访问地址
    private String path;
}

/*
 * Holds a phone and nonce pair; Lombok generates accessors, equality and both constructors.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BiometricNonce implements Serializable {
    private String phone;
    private String nonce;
}

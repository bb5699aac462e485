package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 自动签名/免密授权期限选项：显示名称与授权天数
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AutoSignData implements Serializable {

    /** 授权天数 */
    private int authDays;

    /** 显示名称，如"一周" */
    private String key;
}

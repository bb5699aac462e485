package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 图片预览实体
 */
@Getter
@Setter
@ToString
@Builder
public class PreViewImage implements Serializable {

    /**
     * position
     */
    private int index;
    /**
     * 图片资源
     */
    private String path;
}

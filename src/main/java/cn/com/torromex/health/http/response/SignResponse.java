/*
 * Response whose body is a list of seal records. Each record carries ids, names, an alias, image
 * and ciphertext data as Base64 strings, two 0/1 flags and a validity string. Lombok generates the
 * accessors and toString.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SignResponse extends BaseResponse {

    private List<Signature> body;

    /**
     * One seal; code and defaultSeal are stored as int, not boolean, and take the 0/1 values that
     * their field comments describe.
     */
    @Getter
    @Setter
    @ToString
    public static class Signature implements Serializable{

        /**
         * 印章id
         */
        private String sealInfoId;

        /**
         * 印模图片
         */
        private String imageBase64;

        /**
         * 印章名称
         */
        private String sealName;

        /**
         * 印章种类
         */
        private String typeName;

        /**
         * 别名
         */
        private String alias;

        /**
         * 多个印章图片0 不展示  1  展示 
         */
        private int code;

        /**
         * 默认印章 0 闲置 1默认
         */
        private int defaultSeal;

        /**
         * 请求id
         */
        private String requestId;

        /**
         * 印章 电子密文
         */
        private String base64;

        /**
         * 印章种类 id
         */
        private String sealTypeId;

        /**
         * 印章有效期 例 :  n 年   每到一年的日期到期
         */
        private String validDay;



    }
}

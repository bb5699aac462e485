/*
 * Extends the shared response envelope with a list body of categories. Each Category pairs a name
 * with its code and is Serializable, like the envelope.
 */
package cn.com.torromex.health.http.response;

import java.io.Serializable;
import java.util.List;

import cn.com.torromex.http.response.BaseResponse;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 电子证照类别列表响应
 */
@Getter
@Setter
@ToString
public class CategoryResponse extends BaseResponse {

    /**
     * Null when the answer has no body field, since Gson leaves absent fields unset.
     */
    private List<Category> body;

    @Getter
    @Setter
    @ToString
    public static class Category implements Serializable {
        /** 类别名称 */
        private String name;
        /** 类别编码 */
        private String code;
    }
}

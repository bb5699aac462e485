/*
 * Holds a list of DocType records as the body of a BaseResponse. Each record is a set of strings
 * plus one primitive deleted flag. Setters assign and getters return with no conversion or
 * validation. toString builds nested text from the list and from each record's getters.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DocTypeResponse extends BaseResponse {

    /**
     * Null until setBody is called. The list is stored by reference, so the caller and this
     * response share one list.
     */
    private List<DocType> body;

    public void setBody(List<DocType> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // An unset body prints as "body=null". Otherwise List.toString renders each DocType
        // through its own toString.
        return "DocTypeResponse(body=" + getBody() + ")";
    }

    public List<DocType> getBody() {
        return this.body;
    }







    /**
     * Static nested, so DocType records can be created independently of a DocTypeResponse.
     */
    public static class DocType implements Serializable {
        private String id;
        /**
         * Primitive, so it reads false until setDeleted(true) is called.
         */
        private boolean deleted;
        private String createTime;
        private String updateTime;
        private String name;
        private String code;
        /**
         * The underscore in the name is carried into the accessors getQuick_nav and setQuick_nav,
         * so the JavaBeans property name is "quick_nav". Renaming the field alone leaves that
         * property name unchanged; renaming the accessors changes it.
         */
        private String quick_nav;
        private String detail;
        /**
         * detail and icon are kept as the text set, with no format check.
         */
        private String icon;

        @Override
        public String toString() {
            // Field order in the output follows the declarations, with deleted printed as "true"
            // or "false" and null strings as "null".
            return "DocTypeResponse.DocType(id=" + getId() + ", deleted=" + isDeleted() + ", createTime=" + getCreateTime() + ", updateTime=" + getUpdateTime() + ", name=" + getName() + ", code=" + getCode() + ", quick_nav=" + getQuick_nav() + ", detail=" + getDetail() + ", icon=" + getIcon() + ")";
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setQuick_nav(String quick_nav) {
            this.quick_nav = quick_nav;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }


        public String getId() {
            return this.id;
        }

        public boolean isDeleted() {
            return this.deleted;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public String getName() {
            return this.name;
        }

        public String getCode() {
            return this.code;
        }

        public String getQuick_nav() {
            return this.quick_nav;
        }

        public String getDetail() {
            return this.detail;
        }

        public String getIcon() {
            return this.icon;
        }

    }
}

/*
 * Holds a list of CA records as the body of a BaseResponse. Each record is a flat set of string
 * fields, filled through setters and read back through getters. No value is parsed or checked:
 * timestamps and the deleted flag stay exactly the text that was set. toString builds its text
 * from the getters, first of the wrapper and then, through the list, of each record.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CAResponse extends BaseResponse {

    /**
     * Null until setBody is called. The setter stores the caller's list reference, so later
     * changes the caller makes to that list show through getBody.
     */
    private List<CA> body;

    @Override
    public String toString() {
        // Concatenating the list calls List.toString, which calls each CA's toString, giving text
        // like "CAResponse(body=[CAResponse.CA(id=..., ...)])". An unset body prints as
        // "body=null".
        return "CAResponse(body=" + getBody() + ")";
    }

    public void setBody(List<CA> body) {
        this.body = body;
    }


    public List<CA> getBody() {
        return this.body;
    }

    /**
     * A static nested class, so records can be created without an enclosing CAResponse.
     */
    public static class CA implements Serializable {
        private String id;
        /**
         * Kept as a String rather than a boolean, so this class gives the text no meaning; callers
         * must compare it themselves.
         */
        private String deleted;
        private String createTime;
        private String updateTime;
        private String name;
        private String code;
        private String serverUrl;

        @Override
        public String toString() {
            // Reads through the getters rather than the fields, so a subclass that overrides a
            // getter changes this text as well. Null fields print as "null".
            return "CAResponse.CA(id=" + getId() + ", deleted=" + getDeleted() + ", createTime=" + getCreateTime() + ", updateTime=" + getUpdateTime() + ", name=" + getName() + ", code=" + getCode() + ", serverUrl=" + getServerUrl() + ")";
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDeleted(String deleted) {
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

        public void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }


        public String getId() {
            return this.id;
        }

        public String getDeleted() {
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

        public String getServerUrl() {
            return this.serverUrl;
        }


    }
}

/*
 * Wraps a version record in a BaseResponse subclass whose body is a nested serializable Version
 * bean. The bean holds an id, a deletion flag, timestamps, a name, a number and an update note.
 * These classes only store and print values; nothing here parses or compares versions.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class VersionResponse extends BaseResponse {

    /**
     * Null until setBody runs; toString prints body=null in that case.
     */
    private Version body;

    public void setBody(Version body) {
        this.body = body;
    }

    public Version getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "VersionResponse(body=" + this.getBody() + ")";
    }

    /**
     * Every field is a String and starts as null. Unlike UserResponse.User, deleted here is a
     * String rather than a boolean, so it is kept as whatever text is set.
     */
    public static class Version implements Serializable{

        private String id;
        private String deleted;
        private String createTime;
        private String updateTime;
        private String name;//版本名称
        /**
         * Kept as text, so ordering versions needs parsing outside this class. Comparing the
         * strings directly would put "10" before "9".
         */
        private String number;//版本号
        private String note;//更新内容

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

        public void setNumber(String number) {
            this.number = number;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getId() {
            return id;
        }

        public String getDeleted() {
            return deleted;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getNote() {
            return note;
        }

        @Override
        public String toString() {
            // Prints all seven fields in declaration order.
            return "VersionResponse.Version(id=" + this.getId() + ", deleted=" + this.getDeleted() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", name=" + this.getName() + ", number=" + this.getNumber() + ", note=" + this.getNote() + ")";
        }
    }
}

/*
 * Holds a list of Dept records as the body of a BaseResponse. Each record has an id, a pid, a
 * name, two timestamp strings and two primitive boolean flags, deleted and isLeaf. Nothing here
 * links records through id and pid or checks them; the list is returned in the order it was set.
 * toString walks the list into each record's toString.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DeptResponse extends BaseResponse {
    /**
     * Null until setBody is called. The list reference is kept as given.
     */
    private List<Dept> body;

    @Override
    public String toString() {
        return "DeptResponse(body=" + getBody() + ")";
    }

    public void setBody(List<Dept> body) {
        this.body = body;
    }

    public List<Dept> getBody() {
        return this.body;
    }

    public static class Dept implements Serializable {

        private String id;
        /**
         * A primitive boolean here, while CAResponse.CA and CiChainFormResponse.Chain keep deleted
         * as a String. Both flags default to false when unset.
         */
        private boolean deleted;
        private String createTime;
        private String updateTime;
        private String deptName;
        /**
         * Its accessors are isLeaf and setLeaf, so under JavaBeans naming the property is "leaf",
         * not "isLeaf". Renaming the accessors changes that property name.
         */
        private boolean isLeaf;
        private String pid;


        @Override
        public String toString() {
            // Labels the flag "isLeaf=" while reading it through isLeaf(). Output looks like
            // "DeptResponse.Dept(id=..., deleted=false, ..., isLeaf=true, pid=...)".
            return "DeptResponse.Dept(id=" + getId() + ", deleted=" + isDeleted() + ", createTime=" + getCreateTime() + ", updateTime=" + getUpdateTime() + ", deptName=" + getDeptName() + ", isLeaf=" + isLeaf() + ", pid=" + getPid() + ")";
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

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        /**
         * The parameter shadows the field, so the this. qualifier is what makes the assignment
         * reach the field.
         */
        public void setLeaf(boolean isLeaf) {
            this.isLeaf = isLeaf;
        }

        /**
         * Stored as text with no check against any other record's id.
         */
        public void setPid(String pid) {
            this.pid = pid;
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

        public String getDeptName() {
            return this.deptName;
        }

        public boolean isLeaf() {
            return this.isLeaf;
        }

        public String getPid() {
            return this.pid;
        }
    }
}

/*
 * Wraps a reply listing organizations. Each UserOrg record holds identity, legal-person and
 * contact details, counts, a parent ID and an optional list of UI settings. Organizations link
 * upward through pid, while UiConfig entries nest through both a children list and their own pid,
 * so reading every setting means descending through each children list. All members are plain
 * holders: setters store references unchanged, getters return them, and nothing checks that pid
 * links or child lists agree.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.ToString;

@ToString
public class UserOrgResponse extends BaseResponse {

    /**
     * A bare list of organizations with no wrapper; null and empty lists pass through unchanged.
     */
    private List<UserOrg> body;

    public void setBody(List<UserOrg> body) {
        this.body = body;
    }

    public List<UserOrg> getBody() {
        return body;
    }

    @ToString
    public static class UserOrg implements Serializable {
        private String id; //主键ID
        /**
         * A boolean read through isDeleted, unlike the int deleted flag in
         * ReceiversResponse.Receivers; JavaBeans introspection names the property deleted.
         */
        private boolean deleted; //逻辑删除
        /**
         * Times are strings here, and no format is parsed or checked.
         */
        private String createTime; //创建时间
        private String updateTime; //更新时间
        private String deptName; //机构名称
        private String deptCode; //机构代码
        /**
         * Holds a dictionary key, not display text; turning it into a label needs the dictionary,
         * which this class does not hold.
         */
        private String deptType; //机构类型，字典的键
        private String legalPersonName; //法人姓名
        private String legalPersonIdCardNo; //法人身份证号
        private String legalPersonPhone; //法人手机号
        private String contactName; //联系人姓名
        private String contactPhone; //联系人手机号
        private String address; //机构地址
        private String managerUserId; //管理员用户ID
        private String level; //级别，字典的键
        /**
         * A string flag, so compare with "0".equals(isLeaf) rather than numerically; per the code
         * above, "0" means leaf, and a null value matches neither case.
         */
        private String isLeaf; //是否是子节点：0 是、1 不是
        /**
         * Unlike UiConfig.children, this is a single string and not a list of UserOrg, so no
         * organization tree is built here; parent links go through pid instead.
         */
        private String children;
        private String caIds; //机构CA信息
        private String url; //机构官网信息

        /**
         * These counts mirror the body of UserOrgCiResponse and read 0 when never set.
         */
        private int certNumber; //证书数量
        private int ciNumber; //CI数量
        private int sealNumber; //签章数量
        /**
         * Nothing here checks that the parent organization appears in the same list.
         */
        private String pid; //上级机构ID
        /**
         * Explicitly starts at 0, the same value Java would give, so an organization whose active
         * flag was never set reads as not active.
         */
        private int active = 0; //0 否、1 是
        /**
         * The settings tree for this organization; it may be null when none were supplied, so
         * guard before iterating.
         */
        private List<UiConfig> config;

        /**
         * Accepts any int, though only 0 and 1 have a stated meaning.
         */
        public void setActive(int active) {
            this.active = active;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCaIds(String caIds) {
            this.caIds = caIds;
        }

        public void setCertNumber(int certNumber) {
            this.certNumber = certNumber;
        }

        public void setChildren(String children) {
            this.children = children;
        }

        public void setCiNumber(int ciNumber) {
            this.ciNumber = ciNumber;
        }

        public void setConfig(List<UiConfig> config) {
            this.config = config;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public void setContactPhone(String contactPhone) {
            this.contactPhone = contactPhone;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setDeptCode(String deptCode) {
            this.deptCode = deptCode;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public void setDeptType(String deptType) {
            this.deptType = deptType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsLeaf(String isLeaf) {
            this.isLeaf = isLeaf;
        }

        public void setLegalPersonIdCardNo(String legalPersonIdCardNo) {
            this.legalPersonIdCardNo = legalPersonIdCardNo;
        }

        public void setLegalPersonName(String legalPersonName) {
            this.legalPersonName = legalPersonName;
        }

        public void setLegalPersonPhone(String legalPersonPhone) {
            this.legalPersonPhone = legalPersonPhone;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setManagerUserId(String managerUserId) {
            this.managerUserId = managerUserId;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setSealNumber(int sealNumber) {
            this.sealNumber = sealNumber;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getDeptCode() {
            return deptCode;
        }

        public String getDeptType() {
            return deptType;
        }

        public String getLegalPersonName() {
            return legalPersonName;
        }

        public String getLegalPersonIdCardNo() {
            return legalPersonIdCardNo;
        }

        public String getLegalPersonPhone() {
            return legalPersonPhone;
        }

        public String getContactName() {
            return contactName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getAddress() {
            return address;
        }

        public String getManagerUserId() {
            return managerUserId;
        }

        public String getLevel() {
            return level;
        }

        public String getIsLeaf() {
            return isLeaf;
        }

        public String getChildren() {
            return children;
        }

        public String getCaIds() {
            return caIds;
        }

        public String getUrl() {
            return url;
        }

        public int getCertNumber() {
            return certNumber;
        }

        public int getCiNumber() {
            return ciNumber;
        }

        public int getSealNumber() {
            return sealNumber;
        }

        public String getPid() {
            return pid;
        }

        public int getActive() {
            return active;
        }

        public List<UiConfig> getConfig() {
            return config;
        }
    }

    /**
     * One node of a settings tree: a name and value pair plus child nodes of the same type. The
     * type puts no bound on nesting depth, so readers must descend through getChildren until it is
     * null or empty.
     */
    @ToString
    public static class UiConfig implements Serializable {
        private String id;
        private String name;
        /**
         * Values are strings whatever they represent, so numeric or flag settings must be parsed
         * by the reader.
         */
        private String value;
        /**
         * Each child also carries pid, and nothing here keeps children and pid consistent, so a
         * node's pid may disagree with the list that holds it.
         */
        private List<UiConfig> children;
        private String pid;

        /**
         * Stores the list by reference, so later changes to the caller's list show through
         * getChildren.
         */
        public void setChildren(List<UiConfig> children) {
            this.children = children;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public List<UiConfig> getChildren() {
            return children;
        }

        public String getPid() {
            return pid;
        }
    }
}

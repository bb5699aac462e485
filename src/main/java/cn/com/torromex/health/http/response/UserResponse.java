/*
 * Wraps a user record in a BaseResponse subclass whose body is a nested serializable User bean.
 * Besides plain accessors, there are two readers of the activation fields. The static isActive
 * takes the User that SPUtil returns for the key "USER" and tests its liveResult. The instance
 * method authStatus maps liveResult and origin to a status of 1, 2 or 3. Both compare against the
 * string "1" with the literal on the left, so a null field counts as not set and does not throw.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import java.io.Serializable;

/**
 * Holds one User as body. setBody and getBody neither copy nor check, so the caller and this
 * response share the same User instance.
 */
public class UserResponse extends BaseResponse {

    /**
     * Null until setBody runs; toString then prints body=null.
     */
    private User body;

    public void setBody(User body) {
        this.body = body;
    }

    public User getBody() {
        return body;
    }
    /**
     * 判断用户是否激活
     * liveResult 1 激活用户
     */
    public static boolean isActive(){
        // Reads the user that SPUtil returns for the key "USER", not this response's body. That is
        // why the method can be static and needs no response object.
        User u = SPUtil.get("USER", User.class);
        // A null stored user and a null liveResult both give false. Only the exact string "1"
        // gives true, so "01" or " 1" give false.
        return u !=null && "1".equals(u.getLiveResult());
    }

    @Override
    public String toString() {
        // Formats body through User.toString, or prints null when body is unset.
        return "UserResponse(body=" + this.getBody() + ")";
    }

    /**
     * Plain data bean with one field, one setter and one getter per attribute, plus authStatus. It
     * implements Serializable, and every field is a String or a boolean.
     */
    public static class User implements Serializable{

        private String id;
        /**
         * deleted and isBind are primitive booleans, so they are false until set, while every
         * String field starts as null.
         */
        private boolean deleted;
        private String createTime;
        private String updateTime;
        private String username;
        private String uname;
        private String cardNo;
        private String cellphone;
        private String password;
        private String active;
        /**
         * isActive and authStatus treat only the exact value "1" as activated; this class gives no
         * meaning to any other value.
         */
        private String liveResult;
        private String avatar;
        private String valid;
        private String orgId;
        private String originCity;
        private String originCityName;
        /**
         * authStatus reads origin only when liveResult is not "1".
         */
        private String origin;
        /**
         * The field is named isBind, but its accessors are setBind and isBind. A bean property
         * derived from the accessors is therefore called bind, while the field itself is called
         * isBind.
         */
        private boolean isBind;
        private String token;
        private String deptUserId;
        private String photoUid;
        private String digitalUrl;
        private String ciNumber;
        private String siNumber;

        /**
         * 认证状态: liveResult=1 返回2, origin=1 返回3, 否则返回1
         */
        public int authStatus() {
            // liveResult is checked first, so it wins: liveResult "1" with origin "1" returns 2,
            // not 3.
            if ("1".equals(liveResult)) {
                return 2;
            }else if("1".equals(origin)){
                return 3;
            }
            // Covers null and all other values. For example, liveResult "0" with origin null gives
            // 1.
            return 1;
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

        public void setUsername(String username) {
            this.username = username;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setActive(String active) {
            this.active = active;
        }

        public void setLiveResult(String liveResult) {
            this.liveResult = liveResult;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setValid(String valid) {
            this.valid = valid;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setOriginCity(String originCity) {
            this.originCity = originCity;
        }

        public void setOriginCityName(String originCityName) {
            this.originCityName = originCityName;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setBind(boolean bind) {
            isBind = bind;
        }

        public void setCiNumber(String ciNumber) {
            this.ciNumber = ciNumber;
        }

        public void setSiNumber(String siNumber) {
            this.siNumber = siNumber;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setDeptUserId(String deptUserId) {
            this.deptUserId = deptUserId;
        }

        public void setPhotoUid(String photoUid) {
            this.photoUid = photoUid;
        }

        public void setDigitalUrl(String digitalUrl) {
            this.digitalUrl = digitalUrl;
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

        public String getUsername() {
            return username;
        }

        public String getUname() {
            return uname;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getCellphone() {
            return cellphone;
        }

        public String getPassword() {
            return password;
        }

        public String getActive() {
            return active;
        }

        public String getLiveResult() {
            return liveResult;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getValid() {
            return valid;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getOriginCity() {
            return originCity;
        }

        public String getOriginCityName() {
            return originCityName;
        }

        public String getOrigin() {
            return origin;
        }

        public boolean isBind() {
            return isBind;
        }

        public String getCiNumber() {
            return ciNumber;
        }

        public String getSiNumber() {
            return siNumber;
        }

        public String getToken() {
            return token;
        }

        public String getDeptUserId() {
            return deptUserId;
        }

        public String getPhotoUid() {
            return photoUid;
        }

        public String getDigitalUrl() {
            return digitalUrl;
        }


        @Override
        public String toString() {
            // Lists all 24 fields through their getters in a fixed order; null values print as the
            // text null.
            return "UserResponse.User(id=" + this.getId() + ", deleted=" + this.isDeleted() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", username=" + this.getUsername() + ", uname=" + this.getUname() + ", cardNo=" + this.getCardNo() + ", cellphone=" + this.getCellphone() + ", password=" + this.getPassword() + ", active=" + this.getActive() + ", liveResult=" + this.getLiveResult() + ", avatar=" + this.getAvatar() + ", valid=" + this.getValid() + ", orgId=" + this.getOrgId() + ", originCity=" + this.getOriginCity() + ", originCityName=" + this.getOriginCityName() + ", origin=" + this.getOrigin() + ", isBind=" + this.isBind() + ", ciNumber=" + this.getCiNumber() + ", siNumber=" + this.getSiNumber() + ", token=" + this.getToken() + ", deptUserId=" + this.getDeptUserId() + ", photoUid=" + this.getPhotoUid() + ", digitalUrl=" + this.getDigitalUrl() + ")";
        }
    }
}

/*
 * Carries one status record as the body of a BaseResponse subclass. A nested PinFreeStatus holds
 * identifiers, timestamps, authorization text and two int flags, set through setters and read back
 * through getters. The string fields stay null until set, but deleted and active are primitives
 * and read as 0, so an absent value cannot be told apart from an explicit 0. The outer toString
 * prints the nested one, which lists all 15 fields in declaration order.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class PinFreeStatusResponse extends BaseResponse {

    /**
     * Null until setBody is called, in which case toString prints body=null instead of failing.
     */
    private PinFreeStatus body;

    public void setBody(PinFreeStatus body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "PinFreeStatusResponse(body=" + this.getBody() + ")";
    }

    public PinFreeStatus getBody() {
        return this.body;
    }

    public static class PinFreeStatus implements Serializable {
        private String id;
        private String certId;
        private String createTime;
        private String updateTime;
        /**
         * An int, not a String, so getDeleted can be compared with == without a null check, and
         * toString prints it as a number.
         */
        private int deleted;
        /**
         * authDate and revokeDate are unparsed strings, and nothing here checks that revokeDate
         * falls after authDate.
         */
        private String authDate;
        private String revokeDate;
        private String authContent;
        private String authSig;
        private String authTs;
        /**
         * Also a primitive int with no range enforced, so any int that was set is returned as is.
         */
        private int active;
        /**
         * Text, even though it is named like a count. For example, Integer.parseInt of a stored 30
         * gives 30, but it throws NumberFormatException on null, and that parsing is left to the
         * caller.
         */
        private String authDays;
        private String userId;
        private String orgId;
        private String pin;

        @Override
        public String toString() {
            // Lists fields in declaration order. A new field must be added here by hand, because
            // nothing generates this string.
            return "PinFreeStatusResponse.PinFreeStatus(id=" + this.getId() + ", certId=" + this.getCertId() +
                    ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", deleted=" +
                    this.getDeleted() + ", authDate=" + this.getAuthDate() + ", revokeDate=" + this.getRevokeDate() +
                    ", authContent=" + this.getAuthContent() + ", authSig=" + this.getAuthSig() + ", authTs=" +
                    this.getAuthTs() + ", active=" + this.getActive() + ", authDays=" + this.getAuthDays() +
                    ", userId=" + this.getUserId() + ", orgId=" + this.getOrgId() + ", pin=" + this.getPin() + ")";
        }

        /**
         * Setters are listed alphabetically. Each one assigns only its own field without checks,
         * and the String setters accept null.
         */
        public void setActive(int active) {
            this.active = active;
        }

        public void setAuthContent(String authContent) {
            this.authContent = authContent;
        }

        public void setAuthDate(String authDate) {
            this.authDate = authDate;
        }

        public void setAuthDays(String authDays) {
            this.authDays = authDays;
        }

        public void setAuthSig(String authSig) {
            this.authSig = authSig;
        }

        public void setAuthTs(String authTs) {
            this.authTs = authTs;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public void setRevokeDate(String revokeDate) {
            this.revokeDate = revokeDate;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * Getters return the stored values directly. The two int getters return 0 when the
         * matching setter never ran.
         */
        public String getId() {
            return this.id;
        }

        public String getCertId() {
            return this.certId;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public int getDeleted() {
            return this.deleted;
        }

        public String getAuthDate() {
            return this.authDate;
        }

        public String getRevokeDate() {
            return this.revokeDate;
        }

        public String getAuthContent() {
            return this.authContent;
        }

        public String getAuthSig() {
            return this.authSig;
        }

        public String getAuthTs() {
            return this.authTs;
        }

        public int getActive() {
            return this.active;
        }

        public String getAuthDays() {
            return this.authDays;
        }

        public String getUserId() {
            return this.userId;
        }

        public String getOrgId() {
            return this.orgId;
        }

        public String getPin() {
            return this.pin;
        }
    }
}

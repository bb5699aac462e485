/*
 * Wraps one Chain record as the body of a BaseResponse. Chain is a flat holder of 49 fields: 48
 * are Strings and txStatus is the only primitive boolean. The setters and getters do nothing
 * beyond assigning and returning, so nothing validates, converts or links one field to another.
 * Dates, page sizes, flags and hashes all stay the raw text that was set. toString walks every
 * field through its getter in declaration order, so it reflects the whole record, sensitive fields
 * included.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class CiChainFormResponse extends BaseResponse {
    /**
     * Null until setBody is called. The Chain reference is stored as given, not copied.
     */
    private Chain body;


    @Override
    public String toString() {
        // Delegates to Chain.toString, so this output lists all 49 fields of the body, or
        // "body=null" when none has been set.
        return "CiChainFormResponse(body=" + getBody() + ")";
    }

    public void setBody(Chain body) {
        this.body = body;
    }


    public Chain getBody() {
        return this.body;
    }

    /**
     * A static nested class, so a Chain can be built on its own and then handed to setBody.
     */
    public static class Chain implements Serializable {
        private String id;
        private String userId;
        /**
         * The id fields here are plain text. Nothing checks that orgId and orgName, or userId and
         * userRealName, belong together; each setter changes only its own field.
         */
        private String orgId;
        private String orgName;
        private String userRealName;
        private String avatar;
        private String photo;
        /**
         * 执业证名字
         */
        private String name;

        private String category;

        /**
         * Set separately from category; changing one never updates the other, so callers who need
         * them to agree must set both.
         */
        private String categoryCode;

        private String ciType;
        private String ownerName;
        /**
         * Kept as a String, so leading zeros and any trailing letter survive unchanged. It also
         * appears in full in toString output.
         */
        private String ownerIdCardNo;
        private String sex;
        private String nation;
        /**
         * Not parsed into a date type; the text is returned exactly as set.
         */
        private String birthday;
        private String level;
        private String type;
        /**
         * Spelled as it stands. Its getter is getRanged, so under JavaBeans naming the property is
         * "ranged".
         */
        private String ranged;
        private String qualification;
        private String code;
        private String cpetCode;
        private String issueAuthority;
        /**
         * issueTime and expireTime are strings. Comparing them as text orders them in time only
         * when both use the same fixed-width format. Nothing here checks that expiry comes after
         * issue.
         */
        private String issueTime;
        private String expireTime;
        /**
         * Text, not a boolean, so callers must decide which strings count as valid. A null here is
         * distinct from any value that was set.
         */
        private String valid;
        /**
         * Included verbatim in toString, so any log of this object or its wrapper writes this
         * value out.
         */
        private String pin;
        private String fileUid;
        /**
         * hash, txHash and timestampSig are held as text only. No digest or signature is computed
         * or verified in this class.
         */
        private String hash;
        private String chainId;
        private String uuidFlag;
        private String photoUid;
        private String photoStatus;
        private String timestampSig;
        /**
         * The page fields are numeric-sounding strings. A caller needing a number must parse them,
         * for example Integer.parseInt("12") gives 12. Integer.parseInt throws
         * NumberFormatException on null or non-digit text, so an unset field needs a guard first.
         */
        private String pageTotal;
        private String pageWidth;
        private String pageHeight;
        private String areaName;
        private String unitName;
        /**
         * A String here, unlike the boolean deleted flags in DeptResponse.Dept and
         * DocTypeResponse.DocType. Code that reads the flag must handle both forms.
         */
        private String deleted;
        private String createTime;
        private String updateTime;
        private String number;
        private String busiType;
        /**
         * Printed in full by toString, like pin and ownerIdCardNo.
         */
        private String userPhone;
        private String noticed;
        private String txHash;
        /**
         * The one primitive field in Chain, so it defaults to false. A record whose txStatus was
         * never set cannot be told apart from one explicitly set to false.
         */
        private boolean txStatus;
        private String chainName;


        @Override
        public String toString() {
            // Reads through the getters, including isTxStatus for the boolean, so an overriding
            // subclass changes this text. Null fields print as "null", and the boolean prints
            // "true" or "false".
            return "CiChainFormResponse.Chain(id=" + getId() + ", userId=" + getUserId() + ", orgId=" + getOrgId() + ", orgName=" + getOrgName() + ", userRealName=" + getUserRealName() + ", avatar=" + getAvatar() + ", photo=" + getPhoto() + ", name=" + getName() + ", category=" + getCategory() + ", categoryCode=" + getCategoryCode() + ", ciType=" + getCiType() + ", ownerName=" + getOwnerName() + ", ownerIdCardNo=" + getOwnerIdCardNo() + ", sex=" + getSex() + ", nation=" + getNation() + ", birthday=" + getBirthday() + ", level=" + getLevel() + ", type=" + getType() + ", ranged=" + getRanged() + ", qualification=" + getQualification() + ", code=" + getCode() + ", cpetCode=" + getCpetCode() + ", issueAuthority=" + getIssueAuthority() + ", issueTime=" + getIssueTime() + ", expireTime=" + getExpireTime() + ", valid=" + getValid() + ", pin=" + getPin() + ", fileUid=" + getFileUid() + ", hash=" + getHash() + ", chainId=" + getChainId() + ", uuidFlag=" + getUuidFlag() + ", photoUid=" + getPhotoUid() + ", photoStatus=" + getPhotoStatus() + ", timestampSig=" + getTimestampSig() + ", pageTotal=" + getPageTotal() + ", pageWidth=" + getPageWidth() + ", pageHeight=" + getPageHeight() + ", areaName=" + getAreaName() + ", unitName=" + getUnitName() + ", deleted=" + getDeleted() + ", createTime=" + getCreateTime() + ", updateTime=" + getUpdateTime() + ", number=" + getNumber() + ", busiType=" + getBusiType() + ", userPhone=" + getUserPhone() + ", noticed=" + getNoticed() + ", txHash=" + getTxHash() + ", txStatus=" + isTxStatus() + ", chainName=" + getChainName() + ")";
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setUserRealName(String userRealName) {
            this.userRealName = userRealName;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCategoryCode(String categoryCode) {
            this.categoryCode = categoryCode;
        }

        public void setCiType(String ciType) {
            this.ciType = ciType;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public void setOwnerIdCardNo(String ownerIdCardNo) {
            this.ownerIdCardNo = ownerIdCardNo;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setRanged(String ranged) {
            this.ranged = ranged;
        }

        public void setQualification(String qualification) {
            this.qualification = qualification;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCpetCode(String cpetCode) {
            this.cpetCode = cpetCode;
        }

        public void setIssueAuthority(String issueAuthority) {
            this.issueAuthority = issueAuthority;
        }

        public void setIssueTime(String issueTime) {
            this.issueTime = issueTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public void setValid(String valid) {
            this.valid = valid;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public void setFileUid(String fileUid) {
            this.fileUid = fileUid;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setChainId(String chainId) {
            this.chainId = chainId;
        }

        public void setUuidFlag(String uuidFlag) {
            this.uuidFlag = uuidFlag;
        }

        public void setPhotoUid(String photoUid) {
            this.photoUid = photoUid;
        }

        public void setPhotoStatus(String photoStatus) {
            this.photoStatus = photoStatus;
        }

        public void setTimestampSig(String timestampSig) {
            this.timestampSig = timestampSig;
        }

        /**
         * Stores the text as given. No check is made that it holds digits.
         */
        public void setPageTotal(String pageTotal) {
            this.pageTotal = pageTotal;
        }

        public void setPageWidth(String pageWidth) {
            this.pageWidth = pageWidth;
        }

        public void setPageHeight(String pageHeight) {
            this.pageHeight = pageHeight;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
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

        public void setNumber(String number) {
            this.number = number;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public void setNoticed(String noticed) {
            this.noticed = noticed;
        }

        public void setTxHash(String txHash) {
            this.txHash = txHash;
        }

        /**
         * Paired with isTxStatus, which JavaBeans reads as a property named "txStatus".
         */
        public void setTxStatus(boolean txStatus) {
            this.txStatus = txStatus;
        }

        public void setChainName(String chainName) {
            this.chainName = chainName;
        }


        public String getId() {
            return this.id;
        }

        public String getUserId() {
            return this.userId;
        }

        public String getOrgId() {
            return this.orgId;
        }

        public String getOrgName() {
            return this.orgName;
        }

        public String getUserRealName() {
            return this.userRealName;
        }

        public String getAvatar() {
            return this.avatar;
        }

        public String getPhoto() {
            return this.photo;
        }

        public String getName() {
            return this.name;
        }

        public String getCategory() {
            return this.category;
        }

        public String getCategoryCode() {
            return this.categoryCode;
        }

        public String getCiType() {
            return this.ciType;
        }

        public String getOwnerName() {
            return this.ownerName;
        }

        public String getOwnerIdCardNo() {
            return this.ownerIdCardNo;
        }

        public String getSex() {
            return this.sex;
        }

        public String getNation() {
            return this.nation;
        }

        public String getBirthday() {
            return this.birthday;
        }

        public String getLevel() {
            return this.level;
        }

        public String getType() {
            return this.type;
        }

        public String getRanged() {
            return this.ranged;
        }

        public String getQualification() {
            return this.qualification;
        }

        public String getCode() {
            return this.code;
        }

        public String getCpetCode() {
            return this.cpetCode;
        }

        public String getIssueAuthority() {
            return this.issueAuthority;
        }

        public String getIssueTime() {
            return this.issueTime;
        }

        public String getExpireTime() {
            return this.expireTime;
        }

        public String getValid() {
            return this.valid;
        }

        public String getPin() {
            return this.pin;
        }

        public String getFileUid() {
            return this.fileUid;
        }

        public String getHash() {
            return this.hash;
        }

        public String getChainId() {
            return this.chainId;
        }

        public String getUuidFlag() {
            return this.uuidFlag;
        }

        public String getPhotoUid() {
            return this.photoUid;
        }

        public String getPhotoStatus() {
            return this.photoStatus;
        }

        public String getTimestampSig() {
            return this.timestampSig;
        }

        /**
         * Returns the raw text. For example, a value of "3" must still be parsed before use in
         * arithmetic.
         */
        public String getPageTotal() {
            return this.pageTotal;
        }

        public String getPageWidth() {
            return this.pageWidth;
        }

        public String getPageHeight() {
            return this.pageHeight;
        }

        public String getAreaName() {
            return this.areaName;
        }

        public String getUnitName() {
            return this.unitName;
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

        public String getNumber() {
            return this.number;
        }

        public String getBusiType() {
            return this.busiType;
        }

        public String getUserPhone() {
            return this.userPhone;
        }

        public String getNoticed() {
            return this.noticed;
        }

        public String getTxHash() {
            return this.txHash;
        }

        /**
         * Returns false both after setTxStatus(false) and when the setter was never called.
         */
        public boolean isTxStatus() {
            return this.txStatus;
        }

        public String getChainName() {
            return this.chainName;
        }
    }
}

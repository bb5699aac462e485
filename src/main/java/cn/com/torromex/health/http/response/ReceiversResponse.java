/*
 * Holds the reply for looking up a pending-signature record's receivers: the body pairs the record
 * itself with its receiver list and one invalid-receipt entry. All three nested types are plain
 * holders. Every setter stores its argument as given and every getter returns the stored
 * reference, so nothing is copied or checked, and unset fields keep Java's default of zero or
 * null.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.ToString;

/**
 * 根据待签数据id取待接收列表
 */

@ToString
public class ReceiversResponse extends BaseResponse {

    /**
     * Stays null until setBody is called, so readers should check it before reaching into the
     * receiver list.
     */
    private Body body;

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    @ToString
    public static class Body implements Serializable {
        private SignData dataBase;//待签数据
        /**
         * The list is stored by reference, so later changes to the caller's list show through
         * getReceivers; it may be null or empty, and the code treats the two no differently.
         */
        private List<Receivers> receivers;//接收人员列表
        /**
         * A single object rather than a list, so at most one invalid entry travels with each
         * reply.
         */
        private InvalidDataInfo invalidDataInfo;//失效的接收数据

        public void setDataBase(SignData dataBase) {
            this.dataBase = dataBase;
        }

        public void setInvalidDataInfo(InvalidDataInfo invalidDataInfo) {
            this.invalidDataInfo = invalidDataInfo;
        }

        public void setReceivers(List<Receivers> receivers) {
            this.receivers = receivers;
        }

        public SignData getDataBase() {
            return dataBase;
        }

        public List<Receivers> getReceivers() {
            return receivers;
        }

        public InvalidDataInfo getInvalidDataInfo() {
            return invalidDataInfo;
        }
    }

    /**
     * 接收人员
     */
    @ToString
    public static class Receivers implements Serializable {
        private String id; //主键ID
        /**
         * Refers to the pending record by ID as text; nothing here ties it to the dataBase object
         * held in Body.
         */
        private String dataBaseId; //待签数据ID
        /**
         * Because an unset int reads 0, a receiver built without calling setIsPatient counts as a
         * patient under the code above.
         */
        private int isPatient; //是否为患者：0、是 1、否
        private String nurseCardNo; //非患者就诊卡号（传患者的身份证号）
        private String uname; //姓名
        /**
         * Nothing here sorts by this value; the list keeps the order it was given in, so sort by
         * priority where order matters.
         */
        private int priority; //优先顺序
        /**
         * Codes run from 0 to 6, yet the field accepts any int, and nothing here maps a code to a
         * name.
         */
        private int processStatus; //处理状态：(0 待处理、1 签署中、2 已签署、3 已关闭、4 已删除、5 已过期、6待加签)
        /**
         * Times are held as longs with no unit or zone stated here; a time that was never set
         * reads 0.
         */
        private long signDate; //签署时间
        private long createTime; //创建时间
        private long updateTime; //更新时间
        /**
         * Kept as an int flag, unlike UserOrg.deleted in UserOrgResponse, which is a boolean.
         */
        private int deleted; //逻辑删除：0 未删除、1 已删除

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDataBaseId(String dataBaseId) {
            this.dataBaseId = dataBaseId;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsPatient(int isPatient) {
            this.isPatient = isPatient;
        }

        public void setNurseCardNo(String nurseCardNo) {
            this.nurseCardNo = nurseCardNo;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setProcessStatus(int processStatus) {
            this.processStatus = processStatus;
        }

        public void setSignDate(long signDate) {
            this.signDate = signDate;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getId() {
            return id;
        }

        public String getDataBaseId() {
            return dataBaseId;
        }

        public int getIsPatient() {
            return isPatient;
        }

        public String getNurseCardNo() {
            return nurseCardNo;
        }

        public String getUname() {
            return uname;
        }

        public int getPriority() {
            return priority;
        }

        public int getProcessStatus() {
            return processStatus;
        }

        public long getSignDate() {
            return signDate;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public int getDeleted() {
            return deleted;
        }
    }

    /**
     * 失效的接收数据
     */
    @ToString
    public static class InvalidDataInfo implements Serializable {
        private String id; //主键ID
        private String dataBaseId; //待签数据ID
        private String userId; //医生ID
        private String uname; //医生姓名
        private long createTime; //创建时间

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDataBaseId(String dataBaseId) {
            this.dataBaseId = dataBaseId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getId() {
            return id;
        }

        public String getDataBaseId() {
            return dataBaseId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUname() {
            return uname;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}

/*
 * Plain data holder for a task record and its nested sign information. CaTaskData keeps top-level
 * values, several typed only as Object, and one GD_CaLogin in signInfo; GD_CaLogin carries ids,
 * times, statuses, strings and a hash list. Every accessor only reads or writes a field, with no
 * checks or copies. Only GD_CaLogin defines toString, which renders every one of its fields.
 */
package com.branerio.sdk.facesign.model;

import java.util.List;

/**
 * No toString, equals or hashCode is defined here, so printing a CaTaskData shows only Object's
 * default class name and hash, and two instances with equal fields are not equal.
 */
public class CaTaskData {

    /**
     * Fields typed Object can hold any value, for example a String, a Number or a Map, depending
     * on how they are filled; code reading them must check the runtime type with instanceof before
     * casting, or risk a ClassCastException.
     */
    private Object authLevel;
    private String busAccountName;
    private String confirmMsg;
    private Object currentAuthLevel;
    private Object idCard;
    private Object phone;
    /**
     * Null until set; getSignInfo returns this same GD_CaLogin object, so changes made through it
     * are seen by every holder of this CaTaskData.
     */
    private GD_CaLogin signInfo;
    /**
     * type is a String, unlike the Object-typed fields beside it, so it can be read without a
     * cast.
     */
    private String type;
    private Object underCurrentLevel;
    private Object userName;

    /**
     * Getters return the stored reference itself; for Object fields the caller gets whatever was
     * stored, possibly null.
     */
    public Object getAuthLevel() {
        return authLevel;
    }

    public String getBusAccountName() {
        return busAccountName;
    }

    public String getConfirmMsg() {
        return confirmMsg;
    }

    public Object getCurrentAuthLevel() {
        return currentAuthLevel;
    }

    public Object getIdCard() {
        return idCard;
    }

    public Object getPhone() {
        return phone;
    }

    public GD_CaLogin getSignInfo() {
        return signInfo;
    }

    public String getType() {
        return type;
    }

    public Object getUnderCurrentLevel() {
        return underCurrentLevel;
    }

    public Object getUserName() {
        return userName;
    }

    /**
     * Setters store the argument as given, including null, with no type or range checks.
     */
    public void setAuthLevel(Object authLevel) {
        this.authLevel = authLevel;
    }

    public void setBusAccountName(String busAccountName) {
        this.busAccountName = busAccountName;
    }

    public void setConfirmMsg(String confirmMsg) {
        this.confirmMsg = confirmMsg;
    }

    public void setCurrentAuthLevel(Object currentAuthLevel) {
        this.currentAuthLevel = currentAuthLevel;
    }

    public void setIdCard(Object idCard) {
        this.idCard = idCard;
    }

    public void setPhone(Object phone) {
        this.phone = phone;
    }

    public void setSignInfo(GD_CaLogin signInfo) {
        this.signInfo = signInfo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnderCurrentLevel(Object underCurrentLevel) {
        this.underCurrentLevel = underCurrentLevel;
    }

    public void setUserName(Object userName) {
        this.userName = userName;
    }

    /**
     * Static nested class, so GD_CaLogin instances can exist without a CaTaskData; signInfo only
     * links one to its parent.
     */
    public static class GD_CaLogin {

        /**
         * Ids and times are long, so absent values read as 0 rather than null, and a stored 0
         * cannot be told from an unset value.
         */
        private long id;
        private String uuid;
        private String sender;
        private long senderId;
        /**
         * createTime is a long but createTimeStr is an Object, while claimTimeStr is a String, so
         * the paired text forms do not share one type.
         */
        private long createTime;
        private Object createTimeStr;
        private long claimTime;
        private String claimTimeStr;
        /**
         * The four status and result values are plain ints with no range checks; their meanings
         * are not defined in this class.
         */
        private int signStatus;
        private int signResult;
        private int taskSignStatus;
        private int taskSignResult;
        private String doer;
        private long doerId;
        /**
         * finishTime is an Object, unlike the long createTime and claimTime, so it can hold null
         * or a non-numeric value and cannot be compared as a number without a type check.
         */
        private Object finishTime;
        private Object finishTimeStr;
        private String companyStr;
        private int signType;
        private String signTitle;
        private String signHash;
        private String signCertUuid;
        private long signCertId;
        private Object originalFileName;
        private Object duration;
        private Object durationStr;
        private String channelStr;
        private Object sessionId;
        /**
         * Declared as List<?>, so items can be read only as Object, and nothing but null can be
         * added through this reference.
         */
        private List<?> signFileHashList;

        public String getChannelStr() {
            return channelStr;
        }

        public long getClaimTime() {
            return claimTime;
        }

        public String getClaimTimeStr() {
            return claimTimeStr;
        }

        public String getCompanyStr() {
            return companyStr;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Object getCreateTimeStr() {
            return createTimeStr;
        }

        public String getDoer() {
            return doer;
        }

        public long getDoerId() {
            return doerId;
        }

        public Object getDuration() {
            return duration;
        }

        public Object getDurationStr() {
            return durationStr;
        }

        public Object getFinishTime() {
            return finishTime;
        }

        public Object getFinishTimeStr() {
            return finishTimeStr;
        }

        public long getId() {
            return id;
        }

        public Object getOriginalFileName() {
            return originalFileName;
        }

        public String getSender() {
            return sender;
        }

        public long getSenderId() {
            return senderId;
        }

        public Object getSessionId() {
            return sessionId;
        }

        public long getSignCertId() {
            return signCertId;
        }

        public String getSignCertUuid() {
            return signCertUuid;
        }

        /**
         * Returns the stored list itself, not a copy, so changes to it show up in this object and
         * in toString.
         */
        public List<?> getSignFileHashList() {
            return signFileHashList;
        }

        public String getSignHash() {
            return signHash;
        }

        public int getSignResult() {
            return signResult;
        }

        public int getSignStatus() {
            return signStatus;
        }

        public String getSignTitle() {
            return signTitle;
        }

        public int getSignType() {
            return signType;
        }

        public int getTaskSignResult() {
            return taskSignResult;
        }

        public int getTaskSignStatus() {
            return taskSignStatus;
        }

        public String getUuid() {
            return uuid;
        }

        public void setChannelStr(String channelStr) {
            this.channelStr = channelStr;
        }

        public void setClaimTime(long claimTime) {
            this.claimTime = claimTime;
        }

        public void setClaimTimeStr(String claimTimeStr) {
            this.claimTimeStr = claimTimeStr;
        }

        public void setCompanyStr(String companyStr) {
            this.companyStr = companyStr;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreateTimeStr(Object createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public void setDoer(String doer) {
            this.doer = doer;
        }

        public void setDoerId(long doerId) {
            this.doerId = doerId;
        }

        public void setDuration(Object duration) {
            this.duration = duration;
        }

        public void setDurationStr(Object durationStr) {
            this.durationStr = durationStr;
        }

        public void setFinishTime(Object finishTime) {
            this.finishTime = finishTime;
        }

        public void setFinishTimeStr(Object finishTimeStr) {
            this.finishTimeStr = finishTimeStr;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setOriginalFileName(Object originalFileName) {
            this.originalFileName = originalFileName;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setSenderId(long senderId) {
            this.senderId = senderId;
        }

        public void setSessionId(Object sessionId) {
            this.sessionId = sessionId;
        }

        public void setSignCertId(long signCertId) {
            this.signCertId = signCertId;
        }

        public void setSignCertUuid(String signCertUuid) {
            this.signCertUuid = signCertUuid;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list also
         * change this object.
         */
        public void setSignFileHashList(List<?> signFileHashList) {
            this.signFileHashList = signFileHashList;
        }

        public void setSignHash(String signHash) {
            this.signHash = signHash;
        }

        public void setSignResult(int signResult) {
            this.signResult = signResult;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
        }

        public void setSignTitle(String signTitle) {
            this.signTitle = signTitle;
        }

        public void setSignType(int signType) {
            this.signType = signType;
        }

        public void setTaskSignResult(int taskSignResult) {
            this.taskSignResult = taskSignResult;
        }

        public void setTaskSignStatus(int taskSignStatus) {
            this.taskSignStatus = taskSignStatus;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * String fields are wrapped in single quotes while numbers and Object fields are not, so a
         * null String prints as 'null' and a null Object as null.
         */
        @Override
        public String toString() {
            // Example: with id 7, uuid "ab" and everything else unset, the output begins
            // GD_CaLogin{id=7, uuid='ab', sender='null', senderId=0, createTime=0,
            // createTimeStr=null and ends signFileHashList=null}.
            return "GD_CaLogin{" +
                    "id=" + id +
                    ", uuid='" + uuid + '\'' +
                    ", sender='" + sender + '\'' +
                    ", senderId=" + senderId +
                    ", createTime=" + createTime +
                    ", createTimeStr=" + createTimeStr +
                    ", claimTime=" + claimTime +
                    ", claimTimeStr='" + claimTimeStr + '\'' +
                    ", signStatus=" + signStatus +
                    ", signResult=" + signResult +
                    ", taskSignStatus=" + taskSignStatus +
                    ", taskSignResult=" + taskSignResult +
                    ", doer='" + doer + '\'' +
                    ", doerId=" + doerId +
                    ", finishTime=" + finishTime +
                    ", finishTimeStr=" + finishTimeStr +
                    ", companyStr='" + companyStr + '\'' +
                    ", signType=" + signType +
                    ", signTitle='" + signTitle + '\'' +
                    ", signHash='" + signHash + '\'' +
                    ", signCertUuid='" + signCertUuid + '\'' +
                    ", signCertId=" + signCertId +
                    ", originalFileName=" + originalFileName +
                    ", duration=" + duration +
                    ", durationStr=" + durationStr +
                    ", channelStr='" + channelStr + '\'' +
                    ", sessionId=" + sessionId +
                    ", signFileHashList=" + signFileHashList +
                    '}';
        }
    }
}

/*
 * Holds the details of one signing flow as plain fields with getters and setters: who started it
 * and when, a title, flags for whether the current viewer may sign, reject or revoke, and an
 * ordered list of per-signer entries of the nested type. No method does more than read or write
 * its own field, so nothing here is validated or computed, and values come back exactly as they
 * were set. The list adapter binds the nested entries row by row, reading phone, signed time, name
 * and status.
 */
package com.branerio.app.sign;

import java.util.List;

public class SignDetailsBean {

    private long subExeId;
    private String signedUuid;
    /**
     * Like the other boolean flags, this starts false until its setter runs; the getters for these
     * flags use the is prefix.
     */
    private boolean canSignedByMe;
    /**
     * Times are kept as ready-made strings; nothing in this class parses or compares them.
     */
    private String startTime;
    private String endTime;
    private String title;
    private String startPhone;
    private String startBindName;
    private boolean canRejectedByMe;
    private boolean canRevokeByMe;
    /**
     * Stays null until setSubDetailDtoList is called; the setter stores the given list reference,
     * not a copy, so later changes to that list show through the getter.
     */
    private List<SubDetailDtoList> subDetailDtoList;

    public boolean isCanRejectedByMe() {
        return canRejectedByMe;
    }

    public void setCanRejectedByMe(boolean canRejectedByMe) {
        this.canRejectedByMe = canRejectedByMe;
    }

    public long getSubExeId() {
        return subExeId;
    }

    public void setSubExeId(long subExeId) {
        this.subExeId = subExeId;
    }

    public List<SubDetailDtoList> getSubDetailDtoList() {
        return subDetailDtoList;
    }

    public void setSubDetailDtoList(List<SubDetailDtoList> subDetailDtoList) {
        this.subDetailDtoList = subDetailDtoList;
    }

    public boolean isCanSignedByMe() {
        return canSignedByMe;
    }

    public void setCanSignedByMe(boolean canSignedByMe) {
        this.canSignedByMe = canSignedByMe;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartBindName() {
        return startBindName;
    }

    public void setStartBindName(String startBindName) {
        this.startBindName = startBindName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartPhone() {
        return startPhone;
    }

    public void setStartPhone(String startPhone) {
        this.startPhone = startPhone;
    }

    public boolean isCanRevokeByMe() {
        return canRevokeByMe;
    }

    public void setCanRevokeByMe(boolean canRevokeByMe) {
        this.canRevokeByMe = canRevokeByMe;
    }


    public String getSignedUuid() {
        return signedUuid;
    }

    public void setSignedUuid(String signedUuid) {
        this.signedUuid = signedUuid;
    }

    /**
     * One signer's step in the flow. The adapter treats "waiting", "revoke" and "reject" specially
     * and shows any other status, null included, as signed.
     */
    public static class SubDetailDtoList {

        private long subId;
        private String signedTime;
        private String subProcUuid;
        private String phoneNo;
        private String status;
        private String signBindName;

        public String getSignBindName() {
            return signBindName;
        }

        public void setSignBindName(String signBindName) {
            this.signBindName = signBindName;
        }

        public long getSubId() {
            return subId;
        }

        public void setSubId(long subId) {
            this.subId = subId;
        }

        public String getSignedTime() {
            return signedTime;
        }

        public void setSignedTime(String signedTime) {
            this.signedTime = signedTime;
        }

        public String getSubProcUuid() {
            return subProcUuid;
        }

        public void setSubProcUuid(String subProcUuid) {
            this.subProcUuid = subProcUuid;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}

/*
 * Holds a multi-file signing record as three levels of plain beans: top-level protocol and level
 * fields, one ManyFileSignInfoBean with task-wide details, and inside that a list of
 * FileDetailTransfersBean entries. No method validates, converts or derives anything. Each setter
 * stores its argument as given and each getter returns the stored field, so nulls, zeros and
 * duplicates pass straight through. The classes share no state besides the references they hold to
 * one another, and their accessors can be called in any order.
 */
package com.branerio.sdk.facesign.model;

import java.util.List;

public class MutipleSignData {

    /**
     * Null until setManyFileSignInfo is called, so callers that walk into the nested bean need a
     * null check first.
     */
    private ManyFileSignInfoBean manyFileSignInfo;
    /**
     * This is a primitive int, so an unset status reads as 0 and cannot be told apart from a
     * status that really is 0.
     */
    private int protocolStatus;
    /**
     * underCurrentLevel, authLevel and currentAuthLevel are kept as strings, so no numeric
     * ordering or range check is applied to them here.
     */
    private String underCurrentLevel;
    private String authLevel;
    /**
     * Stored as a single String, not as a collection, so any splitting into separate entries is
     * left to the caller.
     */
    private String procedureExecuterList;
    private String currentAuthLevel;

    public String getAuthLevel() {
        return authLevel;
    }

    public String getCurrentAuthLevel() {
        return currentAuthLevel;
    }

    /**
     * Returns the stored reference itself, so setter calls made on the returned bean change the
     * data this object holds.
     */
    public ManyFileSignInfoBean getManyFileSignInfo() {
        return manyFileSignInfo;
    }

    public String getProcedureExecuterList() {
        return procedureExecuterList;
    }

    public int getProtocolStatus() {
        return protocolStatus;
    }

    public String getUnderCurrentLevel() {
        return underCurrentLevel;
    }

    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }

    public void setCurrentAuthLevel(String currentAuthLevel) {
        this.currentAuthLevel = currentAuthLevel;
    }

    public void setManyFileSignInfo(ManyFileSignInfoBean manyFileSignInfo) {
        this.manyFileSignInfo = manyFileSignInfo;
    }

    public void setProcedureExecuterList(String procedureExecuterList) {
        this.procedureExecuterList = procedureExecuterList;
    }

    public void setProtocolStatus(int protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public void setUnderCurrentLevel(String underCurrentLevel) {
        this.underCurrentLevel = underCurrentLevel;
    }

    /**
     * This is a static nested class, so it can be created and filled without an enclosing
     * MutipleSignData instance.
     */
    public static class ManyFileSignInfoBean {

        private String sender;
        /**
         * senderId and doerId are int ids stored beside the sender and doer strings, and nothing
         * here checks one against the other.
         */
        private int senderId;
        /**
         * claimTime and createTime are longs with the string twins claimTimeStr and createTimeStr.
         * Nothing here keeps each pair in step, so setting one does not update the other.
         */
        private long claimTime;
        private String claimTimeStr;
        private int signStatus;
        private int signResult;
        private String signPdfFiledId;
        private int signCertId;
        private String signCertUuid;
        /**
         * duration and durationStr are likewise independent fields, with no conversion between
         * them.
         */
        private String duration;
        private String originalFileName;
        private String signHash;
        private String uuid;
        private long createTime;
        private String createTimeStr;
        private String lastFileUrl;
        private String signTitle;
        private String doer;
        private int signType;
        private String channelStr;
        private String fromTitle;
        private String sessionId;
        /**
         * This id is an int, while SignData keeps its id as a long.
         */
        private int id;
        private int doerId;
        /**
         * Unlike claimTime and createTime, finishTime is a String, so it can hold text that is not
         * a number and has no numeric default.
         */
        private String finishTime;
        private String finishTimeStr;
        private String companyStr;
        /**
         * taskSignResult and taskSignStatus are separate from signResult and signStatus. Both
         * pairs default to 0 and are set only through their own setters.
         */
        private int taskSignResult;
        private int taskSignStatus;
        /**
         * Null until set. The list is stored by reference, so later changes to the caller's list
         * show up through getFileDetailTransfers.
         */
        private List<FileDetailTransfersBean> fileDetailTransfers;
        /**
         * Declared with a wildcard, so callers can read elements only as Object and can add
         * nothing but null through this type.
         */
        private List<?> signFileHashList;

        /**
         * Reads a field declared further down. Java lets methods use a field before its textual
         * declaration, so this order has no effect.
         */
        public String getDurationStr() {
            return durationStr;
        }

        public void setDurationStr(String durationStr) {
            this.durationStr = durationStr;
        }

        private String durationStr;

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

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public String getDoer() {
            return doer;
        }

        public int getDoerId() {
            return doerId;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Returns the stored list, not a copy. It may be null, and an empty list means there are
         * no per-file entries.
         */
        public List<FileDetailTransfersBean> getFileDetailTransfers() {
            return fileDetailTransfers;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public String getFinishTimeStr() {
            return finishTimeStr;
        }

        public String getFromTitle() {
            return fromTitle;
        }

        public int getId() {
            return id;
        }

        public String getLastFileUrl() {
            return lastFileUrl;
        }

        public String getOriginalFileName() {
            return originalFileName;
        }

        public String getSender() {
            return sender;
        }

        public int getSenderId() {
            return senderId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public int getSignCertId() {
            return signCertId;
        }

        public String getSignCertUuid() {
            return signCertUuid;
        }

        /**
         * Has the same wildcard type as the field, so cast each element only after checking its
         * runtime type.
         */
        public List<?> getSignFileHashList() {
            return signFileHashList;
        }

        public String getSignHash() {
            return signHash;
        }

        public String getSignPdfFiledId() {
            return signPdfFiledId;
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

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public void setDoer(String doer) {
            this.doer = doer;
        }

        public void setDoerId(int doerId) {
            this.doerId = doerId;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        /**
         * Keeps the given list as it is; passing null clears it.
         */
        public void setFileDetailTransfers(List<FileDetailTransfersBean> fileDetailTransfers) {
            this.fileDetailTransfers = fileDetailTransfers;
        }

        public void setFinishTime(String finishTime) {
            this.finishTime = finishTime;
        }

        public void setFinishTimeStr(String finishTimeStr) {
            this.finishTimeStr = finishTimeStr;
        }

        public void setFromTitle(String fromTitle) {
            this.fromTitle = fromTitle;
        }

        /**
         * Accepts any int, including 0 or negative values, and no uniqueness is enforced across
         * beans.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setLastFileUrl(String lastFileUrl) {
            this.lastFileUrl = lastFileUrl;
        }

        public void setOriginalFileName(String originalFileName) {
            this.originalFileName = originalFileName;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setSenderId(int senderId) {
            this.senderId = senderId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setSignCertId(int signCertId) {
            this.signCertId = signCertId;
        }

        public void setSignCertUuid(String signCertUuid) {
            this.signCertUuid = signCertUuid;
        }

        /**
         * Accepts a list of any element type, since the field's wildcard puts no bound on it.
         */
        public void setSignFileHashList(List<?> signFileHashList) {
            this.signFileHashList = signFileHashList;
        }

        public void setSignHash(String signHash) {
            this.signHash = signHash;
        }

        public void setSignPdfFiledId(String signPdfFiledId) {
            this.signPdfFiledId = signPdfFiledId;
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
         * Static nested class for one file's entry. Its sessionId and signPdfFiledId are its own
         * fields and are not linked to the fields of the same name in the enclosing bean.
         */
        public static class FileDetailTransfersBean {

            private int id;
            private String sessionId;
            private String fileName;
            private String originalFileid;
            private String signPdfFiledId;
            private String fileTitle;
            /**
             * signedHash and signHash are two separate strings, and nothing here compares them or
             * derives one from the other.
             */
            private String signedHash;
            private String signHash;
            /**
             * Held as a plain String, with no check on its format.
             */
            private String pdfFilePath;//pdf路径

            public String getFileName() {
                return fileName;
            }

            public String getFileTitle() {
                return fileTitle;
            }

            public int getId() {
                return id;
            }

            public String getOriginalFileid() {
                return originalFileid;
            }

            public String getPdfFilePath() {
                return pdfFilePath;
            }

            public String getSessionId() {
                return sessionId;
            }

            public String getSignHash() {
                return signHash;
            }

            public String getSignPdfFiledId() {
                return signPdfFiledId;
            }

            public String getSignedHash() {
                return signedHash;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public void setFileTitle(String fileTitle) {
                this.fileTitle = fileTitle;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOriginalFileid(String originalFileid) {
                this.originalFileid = originalFileid;
            }

            public void setPdfFilePath(String pdfFilePath) {
                this.pdfFilePath = pdfFilePath;
            }

            public void setSessionId(String sessionId) {
                this.sessionId = sessionId;
            }

            public void setSignHash(String signHash) {
                this.signHash = signHash;
            }

            public void setSignPdfFiledId(String signPdfFiledId) {
                this.signPdfFiledId = signPdfFiledId;
            }

            public void setSignedHash(String signedHash) {
                this.signedHash = signedHash;
            }
        }
    }
}

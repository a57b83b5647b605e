/*
 * Holds one page of authorization list results: paging counters and totals plus the list of
 * EmpowerRecord rows. Every getter and setter only stores or returns its value unchanged.
 * EmpowerRecord carries both sides of a grant: the authorized person and the originating person,
 * each with a name and a list of numbers. It also holds start and end times as strings and an
 * integer status, which EmpowerListAdapter turns into a label.
 */
package com.branerio.app.empower;

import java.io.Serializable;
import java.util.List;

/**
 * Describe: 授权列表返回数据
 */

public class EmpowerListData {

    /**
     * The int paging fields stay 0 until their setters are called; nothing here checks that they
     * agree with one another or with the record list size.
     */
    private int pageCount;
    /**
     * Null until setRecordList is called; getRecordList returns this list itself, not a copy.
     */
    private List<EmpowerRecord> recordList;
    private int numPerPage;
    private int endPageIndex;
    private int currentPage;
    private int totalCount;
    private int beginPageIndex;
    /**
     * Held as a plain string; no code here parses it.
     */
    private String countResultMap;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Callers that add the result to an adapter get a NullPointerException from addAll if the list
     * was never set.
     */
    public List<EmpowerRecord> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<EmpowerRecord> recordList) {
        this.recordList = recordList;
    }

    public int getNumPerPage() {
        return numPerPage;
    }

    public void setNumPerPage(int numPerPage) {
        this.numPerPage = numPerPage;
    }

    public int getEndPageIndex() {
        return endPageIndex;
    }

    public void setEndPageIndex(int endPageIndex) {
        this.endPageIndex = endPageIndex;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getBeginPageIndex() {
        return beginPageIndex;
    }

    public void setBeginPageIndex(int beginPageIndex) {
        this.beginPageIndex = beginPageIndex;
    }

    public String getCountResultMap() {
        return countResultMap;
    }

    public void setCountResultMap(String countResultMap) {
        this.countResultMap = countResultMap;
    }

    /**
     * Implements Serializable, so every field value must be serializable when written. The String
     * and int fields are, but the two List fields are declared by interface. Serialization
     * succeeds only when the lists actually set are serializable implementations such as
     * ArrayList.
     */
    public static class EmpowerRecord implements Serializable{
        private String authorEndTime;
        private String authorStartTime;
        private String authorTime;
        private String authorizationUuid;
        /**
         * EmpowerListAdapter joins this list with slashes in mode 0, so it must not be null when a
         * row is bound in that mode.
         */
        private List<String> authorizedBizNumList;
        private String authorizedPersonName;
        private String authorizedRelbizno;
        /**
         * EmpowerListAdapter joins this list with a full-width comma in mode 1, so it must not be
         * null when a row is bound in that mode.
         */
        private List<String> originBizNumList;
        private String originPersonName;
        private String originRelbizno;
        /**
         * EmpowerListAdapter gives a label to 0, -1, 1 and 2; the field is 0 when never set, which
         * that adapter shows as its first label.
         */
        private int status;
        private String random;

        public String getAuthorEndTime() {
            return authorEndTime;
        }

        public void setAuthorEndTime(String authorEndTime) {
            this.authorEndTime = authorEndTime;
        }

        public String getAuthorStartTime() {
            return authorStartTime;
        }

        public void setAuthorStartTime(String authorStartTime) {
            this.authorStartTime = authorStartTime;
        }

        public String getAuthorTime() {
            return authorTime;
        }

        public void setAuthorTime(String authorTime) {
            this.authorTime = authorTime;
        }

        public String getAuthorizationUuid() {
            return authorizationUuid;
        }

        public void setAuthorizationUuid(String authorizationUuid) {
            this.authorizationUuid = authorizationUuid;
        }

        /**
         * Returns the stored list itself, so edits made through it change the record.
         */
        public List<String> getAuthorizedBizNumList() {
            return authorizedBizNumList;
        }

        public void setAuthorizedBizNumList(List<String> authorizedBizNumList) {
            this.authorizedBizNumList = authorizedBizNumList;
        }

        public String getAuthorizedPersonName() {
            return authorizedPersonName;
        }

        public void setAuthorizedPersonName(String authorizedPersonName) {
            this.authorizedPersonName = authorizedPersonName;
        }

        public String getAuthorizedRelbizno() {
            return authorizedRelbizno;
        }

        public void setAuthorizedRelbizno(String authorizedRelbizno) {
            this.authorizedRelbizno = authorizedRelbizno;
        }

        /**
         * Like the authorized list, this is returned by reference, not copied.
         */
        public List<String> getOriginBizNumList() {
            return originBizNumList;
        }

        public void setOriginBizNumList(List<String> originBizNumList) {
            this.originBizNumList = originBizNumList;
        }

        public String getOriginPersonName() {
            return originPersonName;
        }

        public void setOriginPersonName(String originPersonName) {
            this.originPersonName = originPersonName;
        }

        public String getOriginRelbizno() {
            return originRelbizno;
        }

        public void setOriginRelbizno(String originRelbizno) {
            this.originRelbizno = originRelbizno;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getRandom() {
            return random;
        }

        public void setRandom(String random) {
            this.random = random;
        }

        @Override
        public String toString() {
            // Builds a debug string whose prefix is the literal RecordListBean. Lists print
            // through List.toString, e.g. [A1, B2], and null fields print as null. status is
            // quoted although it is an int, so 0 prints as status='0'.
            return "RecordListBean{" +
                    "authorEndTime='" + authorEndTime + '\'' +
                    ", authorStartTime='" + authorStartTime + '\'' +
                    ", authorTime='" + authorTime + '\'' +
                    ", authorizationUuid='" + authorizationUuid + '\'' +
                    ", authorizedBizNumList=" + authorizedBizNumList +
                    ", authorizedPersonName='" + authorizedPersonName + '\'' +
                    ", authorizedRelbizno='" + authorizedRelbizno + '\'' +
                    ", originBizNumList=" + originBizNumList +
                    ", originPersonName='" + originPersonName + '\'' +
                    ", originRelbizno='" + originRelbizno + '\'' +
                    ", status='" + status + '\'' +
                    ", random='" + random + '\'' +
                    '}';
        }
    }
}

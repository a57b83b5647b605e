package com.branerio.sdk.facesign.model;

import java.util.List;

/**
 * 签名记录分页
 */
public class SignHistory {
    private int totalCount;
    private List<RecordListBean> recordList;

    public int getTotalCount() {
        return totalCount;
    }

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public static class RecordListBean {
        private String title;
        private String fileName;
        private String signTime;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getSignTime() {
            return signTime;
        }

        public void setSignTime(String signTime) {
            this.signTime = signTime;
        }
    }
}

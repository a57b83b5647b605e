package com.branerio.app.sign;

import java.io.Serializable;
import java.util.List;

/**
 * 签署任务列表（待签署 / 我发起的 / 我参与的）
 */
public class SignListBean {
    private int totalCount;
    private List<RecordList> recordList;

    public int getTotalCount() {
        return totalCount;
    }

    public List<RecordList> getRecordList() {
        return recordList;
    }

    public static class RecordList implements Serializable {
        private String title;
        private String startTime;
        private String startBindName;
        private String signBindName;
        /** reject / signed / complete / revoke / waiting / sponsor */
        private String status;
        private String subProcUuid;
        private String mainProcUuid;
        private long wfsMainProcId;

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStartBindName() {
            return startBindName;
        }

        public String getSignBindName() {
            return signBindName;
        }

        public String getStatus() {
            return status;
        }

        public String getSubProcUuid() {
            return subProcUuid;
        }

        public String getMainProcUuid() {
            return mainProcUuid;
        }

        public long getWfsMainProcId() {
            return wfsMainProcId;
        }
    }
}

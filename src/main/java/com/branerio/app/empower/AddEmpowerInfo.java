package com.branerio.app.empower;

import java.io.Serializable;
import java.util.List;

/**
 * 可被授权人员的查询结果（custBind/queryPage）
 */
public class AddEmpowerInfo {
    private int totalCount;
    private List<EmpowerRecord> recordList;

    public int getTotalCount() {
        return totalCount;
    }

    public List<EmpowerRecord> getRecordList() {
        return recordList;
    }

    public static class EmpowerRecord implements Serializable {
        private String name;
        private String phoneNo;
        private String relBizNo;
        private List<CustNumDTOs> custNumDTOs;

        public String getName() {
            return name;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public String getRelBizNo() {
            return relBizNo;
        }

        public List<CustNumDTOs> getCustNumDTOs() {
            return custNumDTOs;
        }
    }
}

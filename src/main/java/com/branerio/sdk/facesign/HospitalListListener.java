package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.HospitalListData;

import java.util.List;

public interface HospitalListListener {
    void onHospitalList(List<HospitalListData> mData);
}

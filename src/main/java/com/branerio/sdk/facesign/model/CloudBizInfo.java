/*
 * Keeps one shared record for the whole process and stores part of it in the private preferences
 * file sp_person. getInstance creates the record on its first call and loads eight fields from the
 * file. cache swaps in a newer record in memory and carries over the old jpushUuid. saveLocation
 * writes the same eight fields back, and clean replaces the record with a blank one and saves it.
 * Only relBizNo, bizInfo, uuid, phoneNo, name, id, department and jpushUuid are stored; every
 * other field lives in memory only. getIgnoreName and getIgnorePhone build masked display strings
 * from name and phoneNo.
 */
package com.branerio.sdk.facesign.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The class is Serializable, but the static shared copy is not part of any instance's serialized
 * form.
 */
public class CloudBizInfo implements Serializable {

    /**
     * getInstance returns this shared copy, and clean and cache replace it. It is volatile, so a
     * reassignment made by one thread is seen by others without taking the lock.
     */
    private static volatile CloudBizInfo mInstance;
    /**
     * getLocationData and saveLocation both use this file name. Renaming it leaves values saved
     * under the old name unread.
     */
    public static final String PERSON_PREFERCENCES = "sp_person";

    private String relBizNo;
    private String bizInfo;
    private String serailNo;
    private String transactionNo;
    private String updateTime;
    private String photoFront;
    private int type;
    private int version;
    private String uuid;
    private String phoneNo;
    private int realNameState;
    private String createTime;
    private String photoBack;
    private int smsStatus;
    private String idcard;
    private String name;
    private String createUser;
    private String channelName;
    /**
     * Reads -1 after a load that found no saved id, and 0 on a new or cleaned record that was
     * never loaded.
     */
    private long id;
    private String department;
    private String channelId;
    private int status;
    private int certStatus;
    private int stampStatus;
    private String jpushUuid;

    /**
     * Installs a blank record and saves it. The seven other keys are written from blank values, so
     * id is stored as 0 rather than the -1 load default. jpushUuid is null, so saveLocation skips
     * it and the stored value survives. The in-memory copy still reads null, so a later cache call
     * has no old jpushUuid to carry over.
     */
    public static void clean(Context context) {
        mInstance = new CloudBizInfo();
        mInstance.saveLocation(context);
    }

    /**
     * Creates the record under a class lock and checks for null again inside the lock, so two
     * racing first calls build only one. The context is used only on that first load. Later calls
     * return the existing object whatever context they pass.
     */
    public static CloudBizInfo getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CloudBizInfo.class) {
                if (mInstance == null) {
                    mInstance = new CloudBizInfo();
                    mInstance.getLocationData(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Fills eight fields from sp_person. A missing key gives an empty string, or -1 for id, so a
     * fresh install yields empty strings and id -1 rather than nulls. The method returns this.
     */
    private CloudBizInfo getLocationData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PERSON_PREFERCENCES, Context.MODE_PRIVATE);
        setRelBizNo(sp.getString("relBizNo", ""));
        setBizInfo(sp.getString("bizInfo", ""));
        setUuid(sp.getString("uuid", ""));
        setPhoneNo(sp.getString("phoneNo", ""));
        setName(sp.getString("name", ""));
        setId(sp.getLong("id", -1L));
        setDepartment(sp.getString("department", ""));
        setJpushUuid(sp.getString("jpushUuid", ""));
        return this;
    }

    /**
     * Although this is an instance method, it reads and replaces the static shared copy, not this.
     * If the current copy has a jpushUuid and the new one does not, the value is written into the
     * passed object first: current "abc" with new empty gives new "abc". The new record is not
     * saved; call saveLocation for that. getInstance or clean must have run first, because the
     * current copy is dereferenced.
     */
    public void cache(CloudBizInfo bizInfo) {
        if (!TextUtils.isEmpty(mInstance.getJpushUuid()) && TextUtils.isEmpty(bizInfo.getJpushUuid())) {
            bizInfo.setJpushUuid(mInstance.getJpushUuid());
        }
        mInstance = bizInfo;
    }

    public String getBizInfo() {
        return bizInfo;
    }

    public int getCertStatus() {
        return certStatus;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getDepartment() {
        return department;
    }

    public long getId() {
        return id;
    }

    public String getIdcard() {
        return idcard;
    }

    /**
     * Keeps the first character and stars the rest, one star per remaining character: "abcde"
     * gives "a****". A one-character name comes back unchanged, and null or empty gives "*".
     */
    public String getIgnoreName() {
        if (!TextUtils.isEmpty(name)) {
            String iigonreName = name.substring(0, 1);
            for (int i = 0; i < name.length() - 1; i++) {
                iigonreName += "*";
            }
            return iigonreName;
        } else {
            return "*";
        }
    }

    /**
     * Applies only when phoneNo has at least 11 characters. It stars all but the last four:
     * "12345678901" gives seven stars followed by "8901". A shorter, null or empty number gives a
     * single "*".
     */
    public String getIgnorePhone() {
        if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() >= 11) {
            String ignorePhone = "";
            for (int i = 0; i < phoneNo.length() - 4; i++) {
                ignorePhone += "*";
            }
            return ignorePhone += phoneNo.substring(phoneNo.length() - 4);
        } else {
            return "*";
        }
    }


    public String getJpushUuid() {
        return jpushUuid;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getPhotoBack() {
        return photoBack;
    }

    public String getPhotoFront() {
        return photoFront;
    }

    public int getRealNameState() {
        return realNameState;
    }

    public String getRelBizNo() {
        return relBizNo;
    }

    public String getSerailNo() {
        return serailNo;
    }

    public int getSmsStatus() {
        return smsStatus;
    }

    public int getStampStatus() {
        return stampStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Writes the eight stored fields in one synchronous commit. jpushUuid is written only when
     * non-empty, so an empty value never replaces a stored one. Only getInstance reads the file
     * back, so a save never changes the in-memory record.
     */
    public void saveLocation(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(PERSON_PREFERCENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("relBizNo", relBizNo);
        editor.putString("bizInfo", bizInfo);
        editor.putString("uuid", uuid);
        editor.putString("phoneNo", phoneNo);
        editor.putString("name", name);
        editor.putLong("id", id);
        editor.putString("department", department);
        if (!TextUtils.isEmpty(jpushUuid)) {
            editor.putString("jpushUuid", jpushUuid);
        }
        editor.commit();
    }

    public void setBizInfo(String bizInfo) {
        this.bizInfo = bizInfo;
    }

    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setJpushUuid(String jpushUuid) {
        this.jpushUuid = jpushUuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPhotoBack(String photoBack) {
        this.photoBack = photoBack;
    }

    public void setPhotoFront(String photoFront) {
        this.photoFront = photoFront;
    }

    public void setRealNameState(int realNameState) {
        this.realNameState = realNameState;
    }

    public void setRelBizNo(String relBizNo) {
        this.relBizNo = relBizNo;
    }

    public void setSerailNo(String serailNo) {
        this.serailNo = serailNo;
    }

    public void setSmsStatus(int smsStatus) {
        this.smsStatus = smsStatus;
    }

    public void setStampStatus(int stampStatus) {
        this.stampStatus = stampStatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    @Override
    public String toString() {
        // Prints all 25 fields, with name and phoneNo unmasked. A null string field prints as
        // 'null' inside the quotes.
        return "CloudBizInfo{" +
                "relBizNo='" + relBizNo + '\'' +
                ", bizInfo='" + bizInfo + '\'' +
                ", serailNo='" + serailNo + '\'' +
                ", transactionNo='" + transactionNo + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", photoFront='" + photoFront + '\'' +
                ", type=" + type +
                ", version=" + version +
                ", uuid='" + uuid + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                ", realNameState=" + realNameState +
                ", createTime='" + createTime + '\'' +
                ", photoBack='" + photoBack + '\'' +
                ", smsStatus=" + smsStatus +
                ", idcard='" + idcard + '\'' +
                ", name='" + name + '\'' +
                ", createUser='" + createUser + '\'' +
                ", channelName='" + channelName + '\'' +
                ", id=" + id +
                ", department='" + department + '\'' +
                ", channelId='" + channelId + '\'' +
                ", status=" + status +
                ", certStatus=" + certStatus +
                ", stampStatus=" + stampStatus +
                ", jpushUuid='" + jpushUuid + '\'' +
                '}';
    }
}

/*
 * Serializable holder for identity details: text fields such as name, sex, birthday, address and
 * certid, an int type, and two photos as Base64 strings. Getters and setters only assign, with no
 * parsing or checks, and toString dumps most fields.
 */
package com.branerio.sdk.facesign.model;

import java.io.Serializable;

public class IdentityInfo implements Serializable {

    private String address;
    /**
     * Each photo field holds a whole Base64 string, both in memory and in the serialized form, so
     * one object can be large.
     */
    private String backPhotoBase64;
    private String birthday;
    private String certid;
    private String facePhotoBase64;
    private String fork;
    private String identyId;
    private String issue_authority;
    private String name;
    private String sex;
    /**
     * A bare int that reads 0 until set; this class gives it no meaning.
     */
    private int type;
    private String vaild_priod;

    public String getAddress() {
        return address;
    }

    public String getBackPhotoBase64() {
        return backPhotoBase64;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCertid() {
        return certid;
    }

    public String getFacePhotoBase64() {
        return facePhotoBase64;
    }

    public String getFork() {
        return fork;
    }

    public String getIdentyId() {
        return identyId;
    }

    public String getIssue_authority() {
        return issue_authority;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public int getType() {
        return type;
    }

    public String getVaild_priod() {
        return vaild_priod;
    }

    /**
     * Setters store values as given, null included, and touch no other field.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setBackPhotoBase64(String backPhotoBase64) {
        this.backPhotoBase64 = backPhotoBase64;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCertid(String certid) {
        this.certid = certid;
    }

    public void setFacePhotoBase64(String facePhotoBase64) {
        this.facePhotoBase64 = facePhotoBase64;
    }

    public void setFork(String fork) {
        this.fork = fork;
    }

    public void setIdentyId(String identyId) {
        this.identyId = identyId;
    }

    public void setIssue_authority(String issue_authority) {
        this.issue_authority = issue_authority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVaild_priod(String vaild_priod) {
        this.vaild_priod = vaild_priod;
    }

    @Override
    public String toString() {
        // Prints eleven of the twelve fields, leaving out identyId, and includes both Base64
        // photos in full. The text after the opening brace starts with ", birthday=", and an unset
        // name prints as name='null'.
        return "IdentityInfo{" +
                ", birthday='" + birthday + '\'' +
                ", fork='" + fork + '\'' +
                ", sex='" + sex + '\'' +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", certid='" + certid + '\'' +
                ", issue_authority='" + issue_authority + '\'' +
                ", vaild_priod='" + vaild_priod + '\'' +
                ", type=" + type +
                ", facePhotoBase64='" + facePhotoBase64 + '\'' +
                ", backPhotoBase64='" + backPhotoBase64 + '\'' +
                '}';
    }
}

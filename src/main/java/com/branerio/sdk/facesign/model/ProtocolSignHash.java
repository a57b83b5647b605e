/*
 * Bundles one hash string with a certificate reference (numeric id and uuid), a file id and its
 * own uuid, each stored and returned unchanged.
 */
package com.branerio.sdk.facesign.model;

//签署数据哈希
public class ProtocolSignHash {

    private String uuid;
    /**
     * A long, unlike the int signCertId in MutipleSignData, so an unset value reads as 0.
     */
    private long certId;
    private String certUuid;
    private String fileid;
    private String signHash;

    public long getCertId() {
        return certId;
    }

    public String getCertUuid() {
        return certUuid;
    }

    public String getFileid() {
        return fileid;
    }

    public String getSignHash() {
        return signHash;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCertId(long certId) {
        this.certId = certId;
    }

    public void setCertUuid(String certUuid) {
        this.certUuid = certUuid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setSignHash(String signHash) {
        this.signHash = signHash;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

/*
 * Plain bean for one certificate record with owner and issue details: 29 fields, almost all
 * Strings, each with a getter and a setter, plus a toString that prints them all. Unlike the
 * neighbouring models it does not implement Serializable. No field is parsed, checked or derived
 * from another. Dates such as certNotBefore, certNotAfter, startDate and endDate stay text, and
 * keys and certificates are kept as the strings given.
 */
package com.branerio.sdk.facesign.model;

public class GdcaCertModel {

    /**
     * String fields start as null and keep whatever their setter receives, null included.
     */
    private String applyMsg;
    private String busytype;
    private String certIssuerName;
    private String certName;
    private String certNo;
    /**
     * certNotAfter/certNotBefore and endDate/startDate are separate fields. Setting one pair
     * leaves the other unchanged, and no ordering between them is enforced.
     */
    private String certNotAfter;
    private String certNotBefore;
    private String certSerialNumber;
    private String certSigAlgName;
    /**
     * A bare int that reads 0 until set; the class defines no status values.
     */
    private int certStatus;
    private String certSubjectName;
    private String certType;
    private String certVerson;
    private String circle;
    private String creditNumber;
    private String encryptCert;
    private String encryptCertSerial;
    private String endDate;
    /**
     * id and personId are longs that read 0 until set. This class keeps no link between personId
     * and personName.
     */
    private long id;
    private String keytype;
    private String medium;
    private String mobileName;
    private long personId;
    private String personName;
    /**
     * publicKey, signCert and encryptCert hold their material as strings with no decoding. Their
     * serial fields are separate and stay in step only if callers set them together.
     */
    private String publicKey;
    private String signCert;
    private String signCertSerial;
    private String startDate;
    /**
     * Independent of CloudBizInfo.uuid; nothing in this class links the two.
     */
    private String uuid;

    /**
     * Getters return the stored reference or value unchanged, with no default substituted for
     * null.
     */
    public String getApplyMsg() {
        return applyMsg;
    }

    public String getBusytype() {
        return busytype;
    }

    public String getCertIssuerName() {
        return certIssuerName;
    }

    public String getCertName() {
        return certName;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getCertNotAfter() {
        return certNotAfter;
    }

    public String getCertNotBefore() {
        return certNotBefore;
    }

    public String getCertSerialNumber() {
        return certSerialNumber;
    }

    public String getCertSigAlgName() {
        return certSigAlgName;
    }

    public int getCertStatus() {
        return certStatus;
    }

    public String getCertSubjectName() {
        return certSubjectName;
    }

    public String getCertType() {
        return certType;
    }

    public String getCertVerson() {
        return certVerson;
    }

    public String getCircle() {
        return circle;
    }

    public String getCreditNumber() {
        return creditNumber;
    }

    public String getEncryptCert() {
        return encryptCert;
    }

    public String getEncryptCertSerial() {
        return encryptCertSerial;
    }

    public String getEndDate() {
        return endDate;
    }

    public long getId() {
        return id;
    }

    public String getKeytype() {
        return keytype;
    }

    public String getMedium() {
        return medium;
    }

    public String getMobileName() {
        return mobileName;
    }

    public long getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSignCert() {
        return signCert;
    }

    public String getSignCertSerial() {
        return signCertSerial;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters only assign. None rejects null or empty input, trims, or touches another field.
     */
    public void setApplyMsg(String applyMsg) {
        this.applyMsg = applyMsg;
    }

    public void setBusytype(String busytype) {
        this.busytype = busytype;
    }

    public void setCertIssuerName(String certIssuerName) {
        this.certIssuerName = certIssuerName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setCertNotAfter(String certNotAfter) {
        this.certNotAfter = certNotAfter;
    }

    public void setCertNotBefore(String certNotBefore) {
        this.certNotBefore = certNotBefore;
    }

    public void setCertSerialNumber(String certSerialNumber) {
        this.certSerialNumber = certSerialNumber;
    }

    public void setCertSigAlgName(String certSigAlgName) {
        this.certSigAlgName = certSigAlgName;
    }

    /**
     * Any int is stored, negatives included.
     */
    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public void setCertSubjectName(String certSubjectName) {
        this.certSubjectName = certSubjectName;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setCertVerson(String certVerson) {
        this.certVerson = certVerson;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public void setCreditNumber(String creditNumber) {
        this.creditNumber = creditNumber;
    }

    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }

    public void setEncryptCertSerial(String encryptCertSerial) {
        this.encryptCertSerial = encryptCertSerial;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public void setSignCertSerial(String signCertSerial) {
        this.signCertSerial = signCertSerial;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Prints all 29 fields in declaration order, with strings in single quotes and numbers
        // bare. An unset certNo prints as certNo='null' and an unset id as id=0. Full key and
        // certificate strings are included, so the text can be long.
        return "GdcaCertModel{" +
                "applyMsg='" + applyMsg + '\'' +
                ", busytype='" + busytype + '\'' +
                ", certIssuerName='" + certIssuerName + '\'' +
                ", certName='" + certName + '\'' +
                ", certNo='" + certNo + '\'' +
                ", certNotAfter='" + certNotAfter + '\'' +
                ", certNotBefore='" + certNotBefore + '\'' +
                ", certSerialNumber='" + certSerialNumber + '\'' +
                ", certSigAlgName='" + certSigAlgName + '\'' +
                ", certStatus=" + certStatus +
                ", certSubjectName='" + certSubjectName + '\'' +
                ", certType='" + certType + '\'' +
                ", certVerson='" + certVerson + '\'' +
                ", circle='" + circle + '\'' +
                ", creditNumber='" + creditNumber + '\'' +
                ", encryptCert='" + encryptCert + '\'' +
                ", encryptCertSerial='" + encryptCertSerial + '\'' +
                ", endDate='" + endDate + '\'' +
                ", id=" + id +
                ", keytype='" + keytype + '\'' +
                ", medium='" + medium + '\'' +
                ", mobileName='" + mobileName + '\'' +
                ", personId=" + personId +
                ", personName='" + personName + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", signCert='" + signCert + '\'' +
                ", signCertSerial='" + signCertSerial + '\'' +
                ", startDate='" + startDate + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}

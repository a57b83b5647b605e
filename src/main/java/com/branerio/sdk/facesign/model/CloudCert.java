/*
 * Serializable holder of seven String fields about a certificate, with plain getters and setters.
 * Nothing is parsed or checked, so date-like or numbering fields stay as the text given, and unset
 * fields read null.
 */
package com.branerio.sdk.facesign.model;

import java.io.Serializable;

public class CloudCert implements Serializable {

    private String algType;
    private String certNo;
    private String idCard;
    private String issuer;
    private String naf;
    private String nbf;
    private String owner;

    public String getAlgType() {
        return algType;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getNaf() {
        return naf;
    }

    public String getNbf() {
        return nbf;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Setters store the value as given, null included. No setter checks or derives any other
     * field, so the order of calls does not matter.
     */
    public void setAlgType(String algType) {
        this.algType = algType;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setNaf(String naf) {
        this.naf = naf;
    }

    public void setNbf(String nbf) {
        this.nbf = nbf;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}

package com.branerio.sdk.facesign.model;

import java.util.List;

/**
 * 签名流水信息
 */
public class SignSerial {
    private int result;
    private String certType;
    private int docVersion;
    private String signCertUuid;
    private int signCertId;
    private int protocolStatus;
    private List<FileSignHashTransferListBean> fileSignHashTransferList;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public int getDocVersion() {
        return docVersion;
    }

    public void setDocVersion(int docVersion) {
        this.docVersion = docVersion;
    }

    public String getSignCertUuid() {
        return signCertUuid;
    }

    public void setSignCertUuid(String signCertUuid) {
        this.signCertUuid = signCertUuid;
    }

    public int getSignCertId() {
        return signCertId;
    }

    public void setSignCertId(int signCertId) {
        this.signCertId = signCertId;
    }

    public int getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(int protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public List<FileSignHashTransferListBean> getFileSignHashTransferList() {
        return fileSignHashTransferList;
    }

    public void setFileSignHashTransferList(List<FileSignHashTransferListBean> fileSignHashTransferList) {
        this.fileSignHashTransferList = fileSignHashTransferList;
    }

    public static class FileSignHashTransferListBean {
        private int id;
        private String hash;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }
}

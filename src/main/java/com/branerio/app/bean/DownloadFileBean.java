/*
 * Data holder for a downloaded file: its name, plus its content as a Base64 string that still
 * needs decoding.
 */
package com.branerio.app.bean;

public class DownloadFileBean {

    String fileContentBase64;
    String fileName;

    public String getFileContentBase64() {
        return fileContentBase64;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileContentBase64(String fileContentBase64) {
        this.fileContentBase64 = fileContentBase64;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

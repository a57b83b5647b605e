/*
 * Serializable holder for a face-match reply: an int matchResult, a storeUuid string, a message
 * and an int procType, with plain getters and setters.
 */
package com.branerio.sdk.facesign.model;

import java.io.Serializable;

public class FacePlusModel implements Serializable {
    /**
     * matchResult and procType read 0 until set. This class gives those codes no meaning of its
     * own and never validates them.
     */
    private int matchResult;
    private String storeUuid;
    private String msg;//消息
    private int procType;

    public int getMatchResult() {
        return matchResult;
    }

    public String getMsg() {
        return msg;
    }

    public int getProcType() {
        return procType;
    }

    public String getStoreUuid() {
        return storeUuid;
    }

    public void setMatchResult(int matchResult) {
        this.matchResult = matchResult;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setProcType(int procType) {
        this.procType = procType;
    }

    public void setStoreUuid(String storeUuid) {
        this.storeUuid = storeUuid;
    }
}

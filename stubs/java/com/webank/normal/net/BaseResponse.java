// Stand-in for com.webank.normal.net.BaseResponse of the WeBank face SDK (no registry serves it).
// The reply envelope of the WeBank face server: {code, msg, csrfToken, bizSeqNo, result}.
package com.webank.normal.net;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public String code;
    public String msg;
    public String csrfToken;
    public String bizSeqNo;
    public T result;
}

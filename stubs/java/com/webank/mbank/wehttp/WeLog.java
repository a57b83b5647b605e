// Stand-in for com.webank.mbank.wehttp.WeLog of the WeBank face SDK (no registry serves it): the HTTP log level.
package com.webank.mbank.wehttp;

public class WeLog {
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }
}

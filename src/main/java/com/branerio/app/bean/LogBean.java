package com.branerio.app.bean;

/**
 * 日志文件中的一条记录
 */
public class LogBean {
    private boolean isH5;
    private String time;
    private String type;
    private String msg;

    public LogBean(boolean isH5, String time, String type, String msg) {
        this.isH5 = isH5;
        this.time = time;
        this.type = type;
        this.msg = msg;
    }

    /**
     * 显示用的一行：时间 [H5|App] 类型: 内容
     */
    public String getValue() {
        return time + " [" + (isH5 ? "H5" : "App") + "] " + type + ": " + msg;
    }
}

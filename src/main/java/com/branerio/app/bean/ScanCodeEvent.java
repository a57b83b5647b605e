/*
 * Event object that carries a scan result: its type, its content and three identifiers.
 */
package com.branerio.app.bean;

public class ScanCodeEvent {
    public int type;
    public String content;
    public String appUuid;
    public String identifyUuid;
    public String identifyPrepareLoginUuid;
}

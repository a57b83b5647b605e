/*
 * Event object that carries a single integer result `code`.
 */
package com.branerio.app.bean;

public class CertEvent {
    public int code;
}

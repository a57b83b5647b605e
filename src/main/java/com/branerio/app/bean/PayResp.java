/*
 * Event object that carries the result code of a WeChat payment (0 = paid, -1 = error, -2 = cancelled).
 */
package com.branerio.app.bean;

public class PayResp {
    public int errCode;

    public PayResp(int errCode) {
        this.errCode = errCode;
    }
}

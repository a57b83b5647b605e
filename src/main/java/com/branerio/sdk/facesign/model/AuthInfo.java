/*
 * Holds two int values, availabelTime and signCount, and the String unitTime. Nothing here checks
 * their ranges; unset ints read as 0 and unitTime reads as null.
 */
package com.branerio.sdk.facesign.model;

public class AuthInfo {
    private int availabelTime;
    private String unitTime;
    private int signCount;

    public int getAvailabelTime() {
        return availabelTime;
    }

    public int getSignCount() {
        return signCount;
    }

    public String getUnitTime() {
        return unitTime;
    }

    public void setAvailabelTime(int availabelTime) {
        this.availabelTime = availabelTime;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public void setUnitTime(String unitTime) {
        this.unitTime = unitTime;
    }
}

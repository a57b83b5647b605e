/*
 * Declares boolean Init, Release and IsInit calls plus a getLastError string accessor.
 */
package com.drabetec.utils;

public interface BaseModuleInterface {
    boolean Init();

    boolean Release();

    boolean IsInit();

    String getLastError();
}

/*
 * Receives the outcome of a call: an error code with message, or response data.
 */
package com.branerio.sdk.facesign;

public interface GdcaResultListener
{
    void onResultError(int errorCode,String errorMsg);
    void onResultSuccess(String responseData);
}

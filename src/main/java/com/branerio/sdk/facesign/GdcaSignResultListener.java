/*
 * Receives the outcome of a signing call: an error, or the list of SignP7 results.
 */
package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.SignP7;

import java.util.List;

public interface GdcaSignResultListener
{
    public void onResultError(int errorCode, String msg);
    public void onResultSuccess(List<SignP7> signP7List);
}

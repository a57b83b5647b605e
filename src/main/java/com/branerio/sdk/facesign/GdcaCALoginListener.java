/*
 * Receives the outcome of a CA login: an error code with message, or login data.
 */
package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.CaTaskData;

public interface GdcaCALoginListener
{
    public void onResultError(int errorCode, String msg);
    public void onResultSuccess(CaTaskData.GD_CaLogin caLogin);
}

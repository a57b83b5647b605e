/*
 * Receives the outcome of a cloud certificate call: an error, or the certificate.
 */
package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.CloudCert;

public interface GdcaCertResultListener
{
    public void onResultError(int errorCode, String msg);
    public void onResultSuccess(CloudCert cloudCert);
}

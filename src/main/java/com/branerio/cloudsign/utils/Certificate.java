package com.branerio.cloudsign.utils;

import java.io.File;
import java.util.Date;

/**
 * Certificate parsed by the native pkisdk library, which fills the private fields below.
 */
public class Certificate {
    static {
        System.loadLibrary("pkisdk");
    }

    public Certificate(File certFile) {
        // A failed load leaves null strings and zero times, so it is reported to the caller.
        if (!load(certFile)) {
            throw new IllegalArgumentException("Unable to load certificate: " + certFile);
        }
    }
    private boolean load(File certFile) {
        return this.load(certFile.getAbsolutePath());
    }

    private native boolean load(String certFile);
    private native boolean load(byte[] certValue);


    /**
     * certificate's id
     *
     * @return the id
     */
    public String getTrustId()
    {
        return trustId;
    }
    /**
     * certificate's validity end time
     *
     * @return date
     */
    public Date getValidityEnd()
    {
        // validityEnd is in seconds; for example 1000 becomes 1000000 ms.
        return new Date(this.validityEnd * 1000);
    }

    /**
     * certificate's validity start time
     *
     * @return date
     */
    public Date getValidityStart()
    {
        return new Date(this.validityStart * 1000);
    }

    /**
     * certificate's subject
     *
     * @return the subject
     */
    public String getSubject()
    {
        return subject;
    }

    /**
     * certificate's issuer
     *
     * @return the issuer
     */
    public String getIssuer()
    {
        return issuer;
    }



    /**
     * These fields are written only by native code.
     */
    private String trustId;
    private long validityEnd;
    private long validityStart;
    private String subject;
    private String issuer;

}

package com.branerio.sdk.facesign.writing;

/**
 * Posted when the photo signature editor closes, by back or after an upload.
 */
public class LeaveSignatureEvent {
}

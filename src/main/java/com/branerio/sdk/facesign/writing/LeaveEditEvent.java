package com.branerio.sdk.facesign.writing;

/**
 * Posted when the photo signature editor closes.
 */
public class LeaveEditEvent {
}

package com.branerio.sdk.facesign.activate;

/**
 * Posted when a new handwritten signature has been saved.
 */
public class HandSignChangedEvent {
}

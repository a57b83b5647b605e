package com.branerio.sdk.facesign.pin;

/**
 * Posted when a PIN flow (setting, change) has ended; the PIN screens close on it.
 */
public class PinFinishEvent {
}

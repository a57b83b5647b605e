package com.branerio.sdk.facesign.activate;

/**
 * Posted when the activation flow has ended; its screens close on it.
 */
public class ActivateFinishEvent {
}

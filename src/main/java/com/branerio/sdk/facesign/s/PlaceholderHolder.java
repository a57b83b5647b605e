package com.branerio.sdk.facesign.s;

/**
 * Holds no members or behaviour.
 */
public class PlaceholderHolder {
}

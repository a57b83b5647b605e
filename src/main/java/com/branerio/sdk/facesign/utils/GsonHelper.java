package com.branerio.sdk.facesign.utils;

/**
 * 即 JsonUtils
 */
public class GsonHelper extends JsonUtils {

    private GsonHelper() {
    }
}

package com.branerio.sdk.facesign.utils;

/**
 * 网关地址：baseUrl 即 ApiUtils.baseUrl
 */
public class AppConfig extends ApiUtils {
}

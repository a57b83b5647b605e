package com.branerio.sdk.facesign;

/**
 * SDK 配置。站点地址取自系统属性 sdk.site.url，不写死公网地址。
 */
public class SdkConfig {

    private static final String SITE_URL = System.getProperty("sdk.site.url", "http://127.0.0.1:18080");

    public static final String CLOUD_SIGN_URL = SITE_URL + "/getway/";
    public static final String API_BASE_URL = SITE_URL + "/";
    public static final String DEBUG_BASE_URL = SITE_URL + "/";
    public static final String SERVICE_URL = SITE_URL;
    public static final String HOSPITAL_BASE_URL = CLOUD_SIGN_URL;

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET1";
    public static final String SERVICE_NAME = "cloudsign-app";
    public static final String APP_COMMON_SERVICE = "cloudsign-app";

    public static String storeUuid;
    public static String videoPath;
    public static String CURRENT_TOKEN;
    public static String CURRENT_USER_ID;
}

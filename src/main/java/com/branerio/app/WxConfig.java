package com.branerio.app;

/**
 * 微信开放平台 appId，由 WxPayHelper.startPay 按支付信息写入。
 */
public class WxConfig {
    public static String appId;
}

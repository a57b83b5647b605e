package com.branerio.sdk.facesign.event;

import com.branerio.sdk.facesign.s.PlaceholderHolder;

/**
 * 登录失效（服务端 750001）事件，由 HttpHelper 发出，MainActivity 订阅
 */
public class LoginVerifyFailEvent extends PlaceholderHolder {
}

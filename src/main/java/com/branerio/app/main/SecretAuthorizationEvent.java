package com.branerio.app.main;

/**
 * 免密签署授权状态变化
 */
public class SecretAuthorizationEvent {
    public boolean enabled;

    public SecretAuthorizationEvent(boolean enabled) {
        this.enabled = enabled;
    }
}

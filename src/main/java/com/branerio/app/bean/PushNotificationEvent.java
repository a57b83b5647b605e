/*
 * Event object that carries the text `content` of a push notification.
 */
package com.branerio.app.bean;

public class PushNotificationEvent {
    public String content;
}

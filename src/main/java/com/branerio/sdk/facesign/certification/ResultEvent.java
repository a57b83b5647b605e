package com.branerio.sdk.facesign.certification;

   //认证结果通知完成后通过EventBus发送的事件
public class ResultEvent {
}

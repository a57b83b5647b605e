package com.branerio.app;

/**
 * 退出登录时发出，首页收到后关闭。
 */
public class FinishEvent {
}

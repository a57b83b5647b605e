package com.branerio.app.main;

/**
 * 刷新首页待签与授权数量
 */
public class RefreshHomeEvent {
}

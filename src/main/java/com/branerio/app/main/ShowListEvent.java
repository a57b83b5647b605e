package com.branerio.app.main;

/**
 * 切换到签署列表页
 */
public class ShowListEvent {
}

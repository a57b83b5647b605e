package com.branerio.app.main;

/**
 * 切换到授权页：position 为授权首页的页（0 免密签署，1 授权列表），tabIndex 为授权列表的页（0 我的授权，1 授权给我）
 */
public class ShowAuthorizationEvent {
    private int position;
    private int tabIndex;

    public ShowAuthorizationEvent(int position) {
        this(position, 0);
    }

    public ShowAuthorizationEvent(int position, int tabIndex) {
        this.position = position;
        this.tabIndex = tabIndex;
    }

    public int getPosition() {
        return position;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}

/*
 * A ViewPager whose swiping can be switched off. While noScroll is set, both touch hooks return
 * false, so it neither steals touches from its children nor pages by dragging.
 */
package com.branerio.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts as false, so paging works until setNoScroll(true). Only touch handling is blocked;
     * setCurrentItem still changes pages.
     */
    private boolean noScroll = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }


    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}

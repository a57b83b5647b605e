/*
 * An AppCompatEditText that reports taps on its left and right compound drawables to two separate
 * listeners. On each finger-up, onTouchEvent tests the touch position against each icon's area and
 * calls the matching listener. It then always passes the event on to the base class, so normal
 * editing behaviour is kept.
 */
package com.branerio.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DrawableEditText extends AppCompatEditText{

    private DrawableLeftListener leftListener;
    private DrawableRightListener rightListener;


    public DrawableEditText (Context context) {
        super(context);
    }

    public DrawableEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires only on finger-up. The touch X in the view's own coordinates is compared with the
        // padding and icon width, so the test works wherever the view is placed.
        if (event.getAction() == MotionEvent.ACTION_UP && leftListener != null) {
            // Index 0 of getCompoundDrawables is the left icon. The tap zone runs from x = 0 up to
            // the total left padding plus the icon's bounds width.
            Drawable drawableLeft = getCompoundDrawables()[0];
            //drawableLeft == null 无图标
            if (drawableLeft != null && event.getX() <= (getTotalPaddingLeft() + drawableLeft.getBounds()
                    .width())) {
                //监听到抬起事件，抬起的位置在左边图标内，处理
                leftListener.onDrawableClick();
            }
        }
        // This test runs independently of the left one. If a view is narrow enough for the two
        // zones to overlap, one finger-up can fire both listeners.
        if (event.getAction() == MotionEvent.ACTION_UP && rightListener != null) {
            // Index 2 is the right icon. Its zone is measured back from the view's full width, so
            // it stays on the right edge whatever the width is.
            Drawable drawableLeft = getCompoundDrawables()[2];
            //drawableLeft == null 无图标
            if (drawableLeft != null && event.getX() >= (getWidth() - getTotalPaddingRight() - drawableLeft.getBounds()
                    .width())) {
                //监听到抬起事件，抬起的位置在右边图标内，处理
                rightListener.onDrawableClick();
            }
        }
        // The icon callbacks do not consume the event. Returning the base result keeps cursor
        // placement and focus working.
        return super.onTouchEvent(event);
    }

    /**
     * Passing null turns off left-icon detection, because the check above needs a non-null
     * listener.
     */
    public void setOnDrawableLeftListener(DrawableLeftListener listener) {
        this.leftListener = listener;
    }

    public void setOnDrawableRightListener(DrawableRightListener listener) {
        this.rightListener = listener;
    }

    //左图标点击事件
    public interface DrawableLeftListener {
        void onDrawableClick();
    }

    //右图标点击事件
    public interface DrawableRightListener {
        void onDrawableClick();
    }

}

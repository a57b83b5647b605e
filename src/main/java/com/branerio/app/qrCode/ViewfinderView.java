package com.branerio.app.qrCode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码框视图；RemoteView 自带取景框，这里只负责重绘。
 */
public final class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        invalidate();
    }
}

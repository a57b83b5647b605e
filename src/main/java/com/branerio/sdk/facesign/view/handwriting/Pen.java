package com.branerio.sdk.facesign.view.handwriting;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A pen of one of the screen's tools (HandwritingSignatureActivity.TOOL_*: 1 setting, 2 brush,
 * 3 eraser). The eraser's paint clears what it covers.
 */
public class Pen extends PenBase {

    public static final int TYPE_ERASER = 3;

    public Pen(int size, int color, Paint.Style style, int type) {
        super(size, color, style);
        applyPenType(paint, type);
    }

    public static void applyPenType(Paint paint, int type) {
        paint.setXfermode(type == TYPE_ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }
}

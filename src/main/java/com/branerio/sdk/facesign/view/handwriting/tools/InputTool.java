package com.branerio.sdk.facesign.view.handwriting.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A drawing tool: it takes the touches, draws finished strokes into the given canvas and shows the
 * stroke in progress in draw.
 */
public interface InputTool {

    void setPaint(Paint paint);

    void draw(Canvas canvas);

    void handleTouch(MotionEvent event, Canvas canvas);
}

/*
 * Shape that runs the base drawing step and then strokes its path onto the canvas with the paint
 * the caller supplies.
 */
package com.branerio.sdk.facesign.view.handwriting;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PathShape extends ShapeBase {

    public PathShape(PaintTool tool) {
        super(tool);
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        super.draw(canvas, mPaint);
        canvas.drawPath(this.path, mPaint);
    }
}

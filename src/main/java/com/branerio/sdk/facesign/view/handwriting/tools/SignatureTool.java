package com.branerio.sdk.facesign.view.handwriting.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.branerio.sdk.facesign.view.handwriting.Pen;

/**
 * The brush: each stroke is a smoothed path in the paint's colour and width, previewed while the
 * finger moves and drawn into the target canvas when it lifts.
 */
public class SignatureTool implements InputTool {

    private static final int TYPE_BRUSH = 2;

    private Paint paint = new Paint();
    private Pen pen;

    public SignatureTool(Context context) {
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        if (pen != null) {
            pen.draw(canvas);
        }
    }

    @Override
    public void handleTouch(MotionEvent event, Canvas canvas) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pen = new Pen((int) paint.getStrokeWidth(), paint.getColor(), Paint.Style.STROKE, TYPE_BRUSH);
                pen.startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pen != null) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        pen.addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    pen.addPoint(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pen != null) {
                    pen.lineTo(x, y);
                    pen.draw(canvas);
                    pen = null;
                }
                break;
            default:
                break;
        }
    }
}

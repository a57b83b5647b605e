/*
 * Draws a fixed wavy sample line with a Pen built from the current size, color and type. The 50
 * sample points are generated once. Each onDraw rebuilds the Path from them, gives it to the pen
 * and lets the pen draw it through the shared PathShape. setAttr swaps in a new Pen, links it and
 * the shape to each other, and redraws.
 */
package com.branerio.sdk.facesign.view.handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ShowLineView extends View {

    private static final double piValue = 3.1415926535;
    private PathShape pathShape = null;
    private Paint paint = null;
    private int penType = 1;
    private int penSize = 5;
    private int penColor = Color.BLACK;
    private Paint.Style penStyle = Paint.Style.STROKE;
    /**
     * Start of the sample line; setPath returns to this position on every call.
     */
    private float lastX = 50;
    private float lastY = 55;
    private Path path;
    /**
     * Field initializers run in declaration order, so the Pen gets the size, color, style and type
     * declared above.
     */
    private Renderable penTool = new Pen(penSize, penColor, penStyle, penType);
    /**
     * Cached sample coordinates, filled on the first setPath call and reused afterwards.
     */
    private ArrayList<Float> xs;
    private ArrayList<Float> ys;

    public ShowLineView(Context context) {
        this(context, null);
    }


    public ShowLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathShape = new PathShape(((PaintTool) penTool));
        ((PaintTool) penTool).setShape(pathShape);

        paint = new Paint(Paint.DITHER_FLAG);
        paint.setDither(true); //防抖动
        paint.setAntiAlias(true);//打开抗锯齿
        paint.setStyle(penStyle);//设置画笔的风格为线性的风格
        paint.setStrokeJoin(Paint.Join.ROUND);//让笔画的连接处变成圆滑的处理
        paint.setStrokeCap(Paint.Cap.ROUND);//让笔画的路径变成圆滑的处理

        path = new Path();
        path.reset();
        setPath();
    }

    private void addQuad(float px, float py, float x, float y) {
        path.quadTo(px, py, (x + px) / 2, (y + py) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is reset first because setPath only appends to it.
        path.reset();
        setPath();
        drawShape(canvas);
    }


    private void drawShape(Canvas canvas) {
        ((PenBase) penTool).setPath(path);
        penTool.draw(canvas);
    }


    /**
     * Each x steps 5 right from 50 and each y adds 3 * cos(i / 2π) to the previous y, so the first
     * points are (55, 58) and about (60, 60.96); quads then pass through the midpoints.
     */
    private void setPath() {
        lastX = 50;
        lastY = 55;
        path.moveTo(50, 55);

        if (xs == null) {

            xs = new ArrayList<>();
            ys = new ArrayList<>();

            for (int i = 0; i < 50; i++) {
                float mx = lastX + 5;
                float my = (float) (lastY + 3 * Math.cos(1 * i / (piValue * 2)));

                lastX = mx;
                lastY = my;

                xs.add(mx);
                ys.add(my);
            }

        }

        for (int i = 0, length = xs.size(); i < length; i++) {

            if (i == 0) {
                addQuad(50, 55, xs.get(i), ys.get(i));
            } else {
                addQuad(xs.get(i - 1), ys.get(i - 1), xs.get(i), ys.get(i));
            }

        }

    }


    /**
     * Builds a new Pen and links it with the existing PathShape in both directions before
     * redrawing; onDraw then gives the pen the rebuilt path.
     */
    public void setAttr(int size, int color, int type) {
        paint.setStrokeWidth(size);
        paint.setColor(color);
        Pen.applyPenType(paint, type);
        penSize = size;
        penColor = color;
        penType = type;
        penTool = new Pen(penSize, penColor, penStyle, penType);
        pathShape.setPaintTool(((PaintTool) penTool));
        ((PaintTool) penTool).setShape(pathShape);
        invalidate();
    }

}

/*
 * Turns touch points into a smoothed Path for pen tools. startStroke resets the path at the first
 * point, and addPoint appends a quadratic segment for each point that has moved at least 4 pixels
 * on one axis. draw copies the last accepted point into pointData and then hands the pen's paint
 * to the current Shape. The main constructor builds a PathShape around this pen, and setPath or
 * setShape can replace the path or the shape.
 */
package com.branerio.sdk.facesign.view.handwriting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class PenBase implements Renderable, PaintTool {

    /**
     * Minimum move in pixels along x or y for addPoint to extend the path.
     */
    private static final float minDistance = 4;
    /**
     * 上一个点x坐标
     */
    private float lastX = 0;
    /**
     * 上一个点y坐标
     */
    private float lastY = 0;
    private Path path = null;
    protected Paint paint = null;

    /**
     * Set by the first accepted point and not reset by any method of this class.
     */
    private boolean dirty = false;

    protected StrokePoint pointData = null;
    protected Shape shape = null;
    protected int penWidth;
    protected Paint.Style penStyle;


    public PenBase() {
        this(0, Color.TRANSPARENT);
    }

    protected PenBase(int size, int color) {
        this(size, color, Paint.Style.STROKE);
    }

    /**
     * Creates the paint first, then the point data, a PathShape bound to this pen and an empty
     * path.
     */
    protected PenBase(int size, int color, Paint.Style style) {
        this.initPaint(size, color, style);
        this.pointData = new StrokePoint();
        this.shape = new PathShape(this);
        this.path = new Path();
    }

    public PenBase(int size, int penColor, int paintType) {
    }

    @Override
    public Path getPath() {
        return path;
    }

    /**
     * Uses the last point as control and ends at the midpoint to the new one, so lineTo is needed
     * to reach the final point itself.
     */
    private void addQuad(float mx, float my) {
        path.quadTo(lastX, lastY, (mx + lastX) / 2, (my + lastY) / 2);
    }

    private boolean isBeyondTolerance(float mx, float my) {
        float dx = Math.abs(mx - lastX);
        float dy = Math.abs(my - lastY);
        return (dx >= minDistance || dy >= minDistance);
    }

    /**
     * Points within the tolerance are skipped without moving the last point, so a slow drag adds
     * nothing until its offset from the last point reaches 4 pixels.
     */
    @Override
    public void addPoint(float mx, float my) {
        if (this.isBeyondTolerance(mx, my)) {
            this.addQuad(mx, my);
            this.setLastPoint(mx, my);
            this.dirty = true;
        }
    }

    @Override
    public StrokePoint getPointData() {
        return pointData;
    }

    @Override
    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * Does nothing for a null canvas; otherwise it publishes the last accepted point through
     * pointData before the shape draws.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            this.pointData.lastX = this.lastX;
            this.pointData.lastY = this.lastY;
            this.shape.draw(canvas, this.paint);
        }
    }

    private void setCurrentPoint(float mx, float my) {
        pointData.x = mx;
        pointData.y = my;
    }

    private void setLastPoint(float lx, float ly) {
        lastX = lx;
        lastY = ly;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Clears any earlier stroke; pointData gets the start position, and the last point, which is
     * the next quad control, starts there too.
     */
    @Override
    public void startStroke(float mx, float my) {
        this.setCurrentPoint(mx, my);
        path.reset();
        this.path.moveTo(mx, my);
        this.setLastPoint(mx, my);
    }

    @Override
    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public void lineTo(float mx, float my) {
        path.lineTo(mx, my);
    }

    /**
     * @param size  画笔粗细
     * @param color 画笔颜色
     * @param style 画笔风格
     */
    protected void initPaint(int size, int color, Paint.Style style) {
        // Reuses an existing paint, so a repeat call only changes width, color and style; penWidth
        // and penStyle mirror the arguments.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setStrokeWidth(size);
        paint.setColor(color);

        penWidth = size;
        penStyle = style;

        paint.setDither(true); //防抖动
        paint.setAntiAlias(true);//打开抗锯齿
        paint.setStyle(style);//设置画笔的风格为线性的风格
        paint.setStrokeJoin(Paint.Join.ROUND);//让笔画的连接处变成圆滑的处理
        paint.setStrokeCap(Paint.Cap.ROUND);//让笔画的路径变成圆滑的处理
    }

    /**
     * 设置画笔颜色
     */
    public void setPenColor(int color) {
        // Only the paint changes; the fields set by initPaint are left as they are.
        paint.setColor(color);
    }

    /**
     * 设置画笔粗细
     */
    public void setPenWidth(int width) {
        // Only the paint changes; penWidth keeps the value from initPaint.
        paint.setStrokeWidth(width);
    }

}

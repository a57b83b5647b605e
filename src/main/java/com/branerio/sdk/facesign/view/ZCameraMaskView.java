/*
 * Darkens the whole view with a translucent mask, clears a transparent rounded viewfinder in its
 * middle with a dashed border, and draws a rounded tip label sitting on the viewfinder's top edge.
 * All geometry is proportional to the view size and recomputed on every draw. Every constructor
 * calls initPaints, which builds the paints once, and the setters update a paint and redraw.
 * drawFrame and drawTip share one RectF, so the tip rectangle overwrites the frame rectangle on
 * each pass.
 */
package com.branerio.sdk.facesign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.branerio.sdk.facesign.utils.ScreenUtils;

public class ZCameraMaskView extends View {

    /**
     * Colors are in #AARRGGBB form. A leading alpha byte below FF makes the mask and the tip
     * background partly see-through.
     */
    private int maskColor = Color.parseColor("#99222222");
    private int textBackColor = Color.parseColor("#B3D61400");
    private int textColor = Color.WHITE;
    private int borderColor = Color.parseColor("#FFE14943");
    /**
     * cornerRadius and borderWidth are used as raw pixels. Only textSize is converted from dp, in
     * initPaints.
     */
    private int cornerRadius = 26;
    private int borderWidth = 2;
    private int textSize = 17;
    private Paint clearPaint;
    private Paint textBackPaint;
    private Paint textPaint;
    private Paint borderPaint;
    private String tipText = "";
    private Path cutoutPath;
    private Path tipPath;
    private Path framePath;
    private RectF frameRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The filter turns on anti-aliasing and bitmap filtering for every draw on this canvas,
        // whatever each paint sets.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The mask must come first so the frame can clear a hole in it; drawing it later would
        // cover the hole.
        canvas.drawColor(maskColor);
        drawFrame(width, height, canvas);
        drawTip(width, height, canvas);
    }

    private void drawFrame(int width, int height, Canvas canvas) {
        float fw = width;
        float fh = height;
        // The frame spans the middle 37% of the width and 25% of the height, so a 1000 x 2000 view
        // gives (315, 750) to (685, 1250).
        frameRect.set(fw * 0.315F, fh * 0.375F, fw * 0.685F, fh * 0.625F);
        // 在遮罩上挖出取景框
        canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, clearPaint);

        framePath.reset();
        // The outline follows the same rounded rectangle and is drawn by borderPaint as 10 px
        // dashes with 10 px gaps.
        framePath.addRoundRect(frameRect, new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
        }, Path.Direction.CCW);
        canvas.drawPath(framePath, borderPaint);
    }

    private void drawTip(int width, int height, Canvas canvas) {
        canvas.save();
        final float cx, tipWidth;
        cx = width / 2;
        tipWidth = (float) (width * 0.1200);
        // The tip is 24% of the width wide and spans 29.5% to 37.5% of the height, so its bottom
        // meets the frame's top edge. For 1000 x 2000 that is (380, 590) to (620, 750). cx comes
        // from int division of the width.
        frameRect.set(cx - tipWidth, height * (float) 0.2950, cx + tipWidth, height * (float) 0.3750);

        tipPath.reset();
        // Only the top corners are rounded, so the tip's flat bottom sits flush on the frame.
        tipPath.addRoundRect(frameRect, new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0,0,
                0,0
        }, Path.Direction.CCW);
        canvas.drawPath(tipPath, textBackPaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Font top is negative, so subtracting half of top and half of bottom pushes the baseline
        // down until the glyph box is centred vertically. CENTER alignment on textPaint handles
        // the horizontal centring.
        final int baseline = (int) (frameRect.centerY() - metrics.top / 2 - metrics.bottom / 2);
        canvas.drawText(tipText, frameRect.centerX(), baseline, textPaint);
        canvas.restore();
    }

    public int getTextBackColor() {
        return textBackColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTipText() {
        return tipText;
    }

    /**
     * onDraw uses the paints, paths and frameRect built here, so this must run before the first
     * draw. textSize passes through dp2px here, which makes the initial 17 a dp value.
     */
    public void initPaints() {
        textSize = ScreenUtils.dp2px(getContext(), textSize);
        cutoutPath = new Path();
        tipPath = new Path();
        framePath = new Path();
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textBackPaint = new Paint();
        textBackPaint.setAntiAlias(true);
        textBackPaint.setColor(textBackColor);
        textBackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        frameRect = new RectF();
    }

    /**
     * Each color setter updates both the field and its paint, then redraws.
     */
    public void setTextBackColor(int textBackColor) {
        this.textBackColor = textBackColor;
        textBackPaint.setColor(textBackColor);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * The value goes to the paint unconverted, so it is in pixels, unlike the dp default handled
     * in initPaints.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * The text is drawn on one line centred in the tip box, without wrapping.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    /**
     * Every constructor builds the paints, so the view can draw right away.
     */
    public ZCameraMaskView(Context context) {
        super(context);
        initPaints();
    }

    public ZCameraMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ZCameraMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ZCameraMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

}

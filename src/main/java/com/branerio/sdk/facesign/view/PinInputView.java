/*
 * Draws a single row of square PIN cells and stores the typed characters in a StringBuilder,
 * showing each one as a filled dot. Callers add characters with appendText and remove them with
 * deleteLastChar or clear, and each change redraws the view. The InputListener hears when the row
 * fills or when input arrives while it is full, and the DeleteListener hears when a character is
 * removed. onMeasure makes the height one cell, and onSizeChanged computes the divider positions
 * that onDraw, drawInputBoxes and drawDots all index, so drawing expects a layout pass to have run
 * first.
 */
package com.branerio.sdk.facesign.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.utils.ScreenUtils;

import java.util.LinkedList;

/**
 * 自定义PIN输入框
 */

public class PinInputView extends View {

    /**
     * One paint serves the background, border, highlight and dots. drawInputBoxes sets only the
     * color, so it draws with the STROKE style that onDraw leaves on it.
     */
    private Paint paint; //画笔

    private Path path; // 选中区域路径

    private int textCount; //显示字符数量;

    private float strokeWidthDp; //线宽

    /**
     * Pixel value of strokeWidthDp, set in initPaint. Outlines are inset by half of it so the
     * stroke stays inside the view.
     */
    private float strokeWidth; //线宽

    /**
     * Starts as a dp count and is replaced by its pixel value in initPaint.
     */
    private float dotRadius; //密码原点大小

    private RectF bounds;

    /**
     * Also the width of each cell. initDividers sets it to getWidth() / textCount with int
     * division, so a 605 px view with 6 cells gets 100 px cells, and the last cell, which reaches
     * the view width in drawDots, takes the spare 5 px.
     */
    private float cellHeight; // 每个格子高度

    private int bgColor; // 背景色

    private int lineColor; //线条颜色;

    private int actionColor; //选中后颜色

    private int textColor; //密码点颜色

    private int lineCount; //分割线数量

    /**
     * Holds the entered characters. appendText and setTextCount keep it no longer than textCount.
     */
    public StringBuilder builder;

    private float cornerRadius; //边角半径

    /**
     * X position of each inner divider, textCount - 1 entries, filled by initDividers. It stays
     * empty until the first size change.
     */
    private LinkedList<Float> dividerPositions; //分割线位置;

    private InputListener listener; //输入监听

    private DeleteListener deleteListener ; //删除监听

    /**
     * Called only after a character was actually removed, with the shortened builder.
     */
    public interface DeleteListener{
        void onDelete(StringBuilder builder);
    }

    /**
     * onComplete fires on the append that brings the length to textCount. onOverflow fires when
     * appendText is called while the field is already full, and in that case nothing is appended.
     */
    public interface InputListener{
        void onComplete(StringBuilder builder);
        void onOverflow(StringBuilder builder);
    }


    /**
     * Unlike the other constructors, this one reads no XML attributes and calls initPaint
     * directly.
     */
    public PinInputView(Context context) {
        super(context);
        path = new Path();
        textCount = 6;
        strokeWidthDp = 1.f;
        strokeWidth = 0;
        dotRadius = 5;
        bgColor = 0xFFFFFFFF;
        lineColor = 0xFF888888;
        actionColor = 0xFFFF0000;
        textColor = 0xFF000000;
        lineCount = 0;
        builder = new StringBuilder("");
        cornerRadius = 8;
        dividerPositions = new LinkedList<>();
        listener = null;
        deleteListener = null;
        initPaint();
    }

    /**
     * Defaults are set first, then initAttributes overrides three colors from XML and builds the
     * paint.
     */
    public PinInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        textCount = 6;
        strokeWidthDp = 1.f;
        strokeWidth = 0;
        dotRadius = 5;
        bgColor = 0xFFFFFFFF;
        lineColor = 0xFF888888;
        actionColor = 0xFFFF0000;
        textColor = 0xFF000000;
        lineCount = 0;
        builder = new StringBuilder("");
        cornerRadius = 8;
        dividerPositions = new LinkedList<>();
        listener = null;
        deleteListener = null;
        initAttributes(attrs);
    }

    public PinInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
        textCount = 6;
        strokeWidthDp = 1.f;
        strokeWidth = 0;
        dotRadius = 5;
        bgColor = 0xFFFFFFFF;
        lineColor = 0xFF888888;
        actionColor = 0xFFFF0000;
        textColor = 0xFF000000;
        lineCount = 0;
        builder = new StringBuilder("");
        cornerRadius = 8;
        dividerPositions = new LinkedList<>();
        listener = null;
        deleteListener = null;
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        path = new Path();
        textCount = 6;
        strokeWidthDp = 1.f;
        strokeWidth = 0;
        dotRadius = 5;
        bgColor = 0xFFFFFFFF;
        lineColor = 0xFF888888;
        actionColor = 0xFFFF0000;
        textColor = 0xFF000000;
        lineCount = 0;
        builder = new StringBuilder("");
        cornerRadius = 8;
        dividerPositions = new LinkedList<>();
        listener = null;
        deleteListener = null;
        initAttributes(attrs);
    }


    /**
     * Outlines the first count cells in actionColor. When count equals textCount, the whole
     * rounded border and every divider are redrawn. Otherwise a path runs from the left edge to
     * divider count - 1 with only the left corners rounded, since the radii array is x,y pairs for
     * top-left, top-right, bottom-right and bottom-left.
     */
    private void drawInputBoxes(Canvas canvas, int count) {
        paint.setColor(actionColor);
        path.reset();
        path.rewind();
        if (count == textCount) {
            bounds.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2,
                    cellHeight - strokeWidth / 2);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius,
                    paint);
            // 分割线
            for (int i = 0; i < lineCount; i++) {
                canvas.drawLine(dividerPositions.get(i), 0, dividerPositions.get(i), cellHeight, paint);
            }
            return;
        }
        if (count == 1) {
            bounds.set(strokeWidth / 2, strokeWidth / 2, dividerPositions.get(0), cellHeight);
            path.addRoundRect(bounds, new float[]{
                    cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius
            }, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            return;
        } else {

            bounds.set(strokeWidth / 2, strokeWidth / 2, dividerPositions.get(count - 1)
                    , cellHeight);
            path.addRoundRect(bounds, new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius,
                    cornerRadius}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            // With count 3 and 100 px cells, dividers at 100 and 200 are drawn, splitting the
            // highlight into three cells.
            for (int i = 0; i < count - 1; i++) {
                canvas.drawLine(dividerPositions.get(i), 0, dividerPositions.get(i), cellHeight, paint);
            }

        }

    }

    //绘制密码圆点
    private void drawDots(Canvas canvas) {
        // Each dot is centred in its cell: the first between 0 and divider 0, the last (index
        // textCount - 1) between the last divider and the view width, and the others between
        // dividers i - 1 and i. With 100 px cells, index 2 lands at (200 + 300) / 2 = 250.
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        final int len = builder.length();
        float y = cellHeight / 2;
        float start,end;
        for (int i = 0; i < len; i++) {
            if(i == 0){
                canvas.drawCircle(dividerPositions.get(0) / 2, y, dotRadius, paint);
                continue;
            }
             if(i == textCount - 1){
                 start = dividerPositions.get(dividerPositions.size() - 1);
                 end = getWidth();
            }else {
                 start = dividerPositions.get(i - 1);
                 end = dividerPositions.get(i );
            }
             canvas.drawCircle((start + end) / 2, y, dotRadius, paint);
        }
    }

    /**
     * Clears the dividers, builds the paint and converts strokeWidthDp and dotRadius from dp to
     * pixels. bounds is allocated here and reused by every draw step.
     */
    private void initPaint() {
        dividerPositions.clear();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        strokeWidth = ScreenUtils.dp2px(getContext(),strokeWidthDp);
        paint.setStrokeWidth(strokeWidth);
        dotRadius = ScreenUtils.dp2px(getContext(), dotRadius);
        bounds = new RectF();
    }

    /**
     * Reads only the line, dot and highlight colors, each falling back to the same default as its
     * field, while bgColor and textCount keep their code defaults. The TypedArray is recycled once
     * read.
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().
                obtainStyledAttributes(attrs, ResourceIds.styleable.PinInputView);
        lineColor =
                ta.getColor(ResourceIds.styleable.PinInputView_lineColor, 0xFF888888);
        textColor =
                ta.getColor(ResourceIds.styleable.PinInputView_textPassworColor, 0xFF000000);
        actionColor =
                ta.getColor(ResourceIds.styleable.PinInputView_actionColor, 0xFFFF0000);
        initPaint();
        ta.recycle();

    }

    /**
     * Example: width 600 and textCount 6 give cellHeight 100 and dividers at 100, 200, 300, 400
     * and 500.
     */
    private void initDividers() {
        dividerPositions.clear();
        lineCount = textCount - 1;
        cellHeight = getWidth() / textCount;
        // 计算分割线位置
        for (int i = 1; i <= lineCount; i++) {
            dividerPositions.add(i * cellHeight);
        }
    }

    /**
     * Example: with 4 of 6 characters entered, appending "123" stores "12" and fires onComplete.
     * An empty string changes nothing but still triggers a redraw.
     */
    public void appendText(String text) {
        if (builder.length() == textCount) {
            if (listener != null) {
                listener.onOverflow(builder);
            }
            return;
        }
        // Only as much of the string as fits is appended, so the length check after it uses ==.
        builder.append(text, 0, Math.min(text.length(), textCount - builder.length()));
        invalidate();
        if (builder.length() == textCount) {
            if (listener != null) {
                listener.onComplete(builder);
            }
        }
    }

    /**
     * Empties the input without calling either listener.
     */
    public void clear() {
        builder.setLength(0);
        invalidate();
    }

    /**
     * The delete listener hears only about a real removal, but the view redraws either way.
     */
    public void deleteLastChar(){
        if(builder.length() > 0){
            builder.setLength(builder.length() -1 );
            if(deleteListener != null){
                deleteListener.onDelete(builder);
            }
        }
        invalidate();
    }

    /**
     * Returns the same builder the view draws from, so edits made through it show on the next
     * redraw.
     */
    public StringBuilder getBuilder() {
        return builder;
    }

    public DeleteListener getDeteleListener() {
        return deleteListener;
    }

    public InputListener getListener() {
        return listener;
    }

    public int getTextCount() {
        return textCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The style is reset on each pass because drawDots leaves FILL on the shared paint. The
        // order is background, then border and dividers in lineColor, then highlight, then dots on
        // top.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 绘制背景
        paint.setColor(bgColor);
        bounds.set(0, 0, getWidth(), cellHeight);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius,
                paint);
        // 边框

        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        bounds.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2,
                cellHeight - strokeWidth / 2);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        // 分割线
        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(dividerPositions.get(i), 0, dividerPositions.get(i), cellHeight, paint);
        }
        // The highlight covers the filled cells plus the next one to type in. With 6 cells and 2
        // characters that is min(3, 6) = 3 cells, while an empty or full field gives 1 and 6.
        if (builder.length() == 0) {
            drawInputBoxes(canvas, 1);
        } else {
            drawInputBoxes(canvas, Math.min(builder.length() + 1, textCount));
        }
        drawDots(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the spec as given, and the height is forced to one cell, width /
        // textCount, whatever the height spec asks.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = width / textCount;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Divider positions depend on the final width, so they are rebuilt on every size change.
        initDividers();

    }

    // 背景色
    public void setBgColor(int bgColor) {
        // Takes effect at the next draw, since no redraw is requested here; setLineColor behaves
        // the same.
        this.bgColor = bgColor;
    }

    // 线条颜色;
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void setOnDeteleListener(DeleteListener deteleListener){
        this.deleteListener = deteleListener;
    }

    //密码长度
    public void setTextCount(int textCount) {
        // Recomputes the dividers from the current width and trims a longer builder without
        // calling any listener. Measurement and redraw wait for the next layout or invalidate.
        this.textCount = textCount;
        initDividers();
        if(textCount < builder.length()){
            builder.setLength(textCount );
        }
    }
}

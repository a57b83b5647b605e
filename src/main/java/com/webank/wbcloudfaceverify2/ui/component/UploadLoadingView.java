/*
 * Draws a rounded, horizontal progress bar whose filled part is currentCount divided by maxCount
 * of the measured width. Two timers animate the value: animateToCount moves toward a target, and
 * animateToFull fills to 1 and then calls a completion listener. Each call to animateToCount or
 * animateToFull cancels its earlier timer. Every value change goes through setCurrentCount, which
 * caps it at maxCount and triggers a redraw.
 */
package com.webank.wbcloudfaceverify2.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.webank.normal.tools.WLogger;
import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.tools.CountDownTimer2;

public class UploadLoadingView extends View {
    private float maxCount = 1.f;

    private float currentCount = 0f;

    private int width;
    private int height;

    /**
     * Starts as 10 and is treated as dp when initAttrs uses it as the fallback value.
     */
    private int unReachHeight = 10;

    private int unReachColor;

    private int reachHeight;

    private int reachColor;

    /**
     * The first entry is the default filled color, the second the unfilled track color.
     */
    private static final int[] defaultColors = {0xff409eff, 0xff404040};

    public UploadLoadingView(Context context) {
        this(context, null);
    }

    public UploadLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unReachColor = defaultColors[1];
        reachHeight = 10;
        reachColor = defaultColors[0];
        initAttrs(context, attrs);
    }

    public UploadLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unReachColor = defaultColors[1];
        reachHeight = 10;
        reachColor = defaultColors[0];
        initAttrs(context, attrs);
    }

    private int dpToPx(int dp) {
        // Rounds half away from zero. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 1 : -1) * 0.5f);
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        // With no context the fields keep their constructor defaults and no attributes are read.
        if (context == null) {
            WLogger.e("UploadLoadingView", "传入context为空");
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WbcfUploadLoadingView);
        // The attribute value is already in pixels; the default 10 is taken as dp.
        unReachHeight = ta.getDimensionPixelSize(R.styleable.WbcfUploadLoadingView_wbcfUnReachHeight,
                dpToPx(unReachHeight)
        );
        unReachColor = ta.getColor(R.styleable.WbcfUploadLoadingView_wbcfUnReachColor, unReachColor);
        reachColor = ta.getColor(R.styleable.WbcfUploadLoadingView_wbcfReachColor, reachColor);
        reachHeight = ta.getDimensionPixelSize(R.styleable.WbcfUploadLoadingView_wbcfReachHeight,
                dpToPx(reachHeight)
        );
        ta.recycle();
        // This only seeds height; onMeasure overwrites it, and onDraw uses whatever height was
        // measured.
        height = reachHeight;
    }

    public interface OnProgressCompleteListener {
        void onComplete();
    }

    private CountDownTimer2 loadTimer;
    private CountDownTimer2 progressTimer;

    private void setCurrentCount(float currentCount) {
        // Values above maxCount are capped, but nothing limits values below zero.
        this.currentCount = currentCount > maxCount ? maxCount : currentCount;
        invalidate();
    }

    public void cancelTimers() {
        if (loadTimer != null)
            loadTimer.cancel();
        if (progressTimer != null)
            progressTimer.cancel();
    }

    public void animateToCount(final int count, final float target) {
        if (loadTimer != null)
            loadTimer.cancel();
        loadTimer = new CountDownTimer2(count, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // count is both the timer's first argument and the divisor, so the fraction rises
                // toward 1 as millisUntilFinished falls. For example, with count 1000 and target
                // 0.8, a tick at 250 ms left gives 0.8 × 750 / 1000 = 0.6.
                setCurrentCount(target * (float) (count - millisUntilFinished) / (float) count);
            }

            @Override
            public void onFinish() {
                // Lands exactly on the target, whatever values the ticks reached.
                setCurrentCount(target);
            }
        };
        loadTimer.start();
    }

    /**
     * Stops loadTimer and any previous progressTimer before starting.
     */
    public void animateToFull(final int duration, final OnProgressCompleteListener listener) {
        if (loadTimer != null)
            loadTimer.cancel();
        if (progressTimer != null)
            progressTimer.cancel();
        final float start = currentCount;
        // The fill runs from the current value up to 1, and setCurrentCount then caps it at
        // maxCount.
        final float remaining = 1 - start;
        progressTimer = new CountDownTimer2(duration, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with start 0.4 and duration 2000, a tick at 500 ms left gives 0.4 +
                // 0.6 × 1500 / 2000 = 0.85.
                setCurrentCount(start + remaining * (float) (duration - millisUntilFinished) / (float) duration);
            }

            @Override
            public void onFinish() {
                setCurrentCount(1);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        progressTimer.start();
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // A radius of half the height gives both bars semicircular ends.
        int radiu = height / 2;
        paint.setColor(unReachColor);
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, radiu, radiu, paint);

        paint.setColor(reachColor);
        // For example, currentCount 0.5 with maxCount 1 on a 600 px view fills 300 px, drawn over
        // the full-width track.
        float progress = currentCount / maxCount * width;
        RectF rf = new RectF(0, 0, progress, height);
        canvas.drawRoundRect(rf, radiu, radiu, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An exact or at-most width uses all the space offered; an unspecified width measures as
        // 0.
        if (widthModel == MeasureSpec.EXACTLY || widthModel == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = 0;
        }
        // Only an exact height is honoured; otherwise the bar is 10 dp tall.
        if (heightModel == MeasureSpec.AT_MOST || heightModel == MeasureSpec.UNSPECIFIED) {
            height = dpToPx(10);
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Does not redraw or re-cap currentCount; the new maximum takes effect on the next draw or
     * value change.
     */
    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }
}

/*
 * An image view whose height can follow its measured width through a width-to-height ratio, read
 * from the ratio XML attribute in the two-argument constructor or set later with setRatio.
 */
package com.garmerio.library.media.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.garmerio.library.media.MediaResources;

/**
 * ImageView which can be set ratio by setting ratio attributes.
 */

public class RatioImageView extends AppCompatImageView {

    /**
     * Width divided by height; 0 leaves measuring entirely to the ordinary ImageView rules.
     */
    private float ratio = 0; //width : height

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, MediaResources.Styleable.RatioImageView);
        ratio = typedArray.getFloat(MediaResources.Styleable.RatioImageView_ratio, 0f);
        typedArray.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio != 0) {
            // Height is the width divided by ratio, truncated by the int cast: width 300 with
            // ratio 1.5 gives an exact height of 200, whatever height the parent offered.
            int height = (int) (width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

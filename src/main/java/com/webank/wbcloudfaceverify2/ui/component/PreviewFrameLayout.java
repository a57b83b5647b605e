package com.webank.wbcloudfaceverify2.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {
    private double aspectRatio = (4d / 3d);

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public double getmAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Get the padding of the border background.
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        // Get the size of the camera preview
        int previewWidth = View.MeasureSpec.getSize(widthSpec) - hPadding;
        int previewHeight = View.MeasureSpec.getSize(heightSpec) - vPadding;
        boolean widthLonger = previewWidth > previewHeight;
        int longside = (widthLonger ? previewWidth : previewHeight);
        int shortside = (widthLonger ? previewHeight : previewWidth);
        // Shrink whichever side is too long so long/short equals the ratio; e.g. 900x600 at 4/3
        // gives longside 800, so the view measures 800x600 plus padding.
        if (longside > shortside * aspectRatio) {
            longside = (int) ((double) shortside * aspectRatio);
        } else {
            shortside = (int) ((double) longside / aspectRatio);
        }
        // The ratio always applies long side to short side, so the frame keeps its orientation
        // whether width or height is larger.
        int width = (widthLonger ? longside : shortside);
        int height = (widthLonger ? shortside : longside);
        // Add the padding of the border.
        width += hPadding;
        height += vPadding;
        // Ask children to follow the new preview dimension.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(double ratio) {
        // A zero or negative ratio would make the divide in onMeasure yield infinity or a negative
        // size, so it is rejected.
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        // Layout is requested only on a real change, so repeated equal calls cost nothing.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }
}

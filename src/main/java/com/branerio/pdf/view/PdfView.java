package com.branerio.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.branerio.pdf.PdfDocument;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Map;

/**
 * One page of the pager: a zoomable picture of the whole page, and over it a sharp bitmap of the
 * visible area. Every zoom or pan raises the quality tag and, shortly after the gesture settles,
 * clicks this view; the click asks the listener to render the visible area for the current tag.
 */
public class PdfView extends FrameLayout {

    public interface ChangeListener {
        void onChange(View view, int tag);
    }

    private final PhotoView contentView;
    private final ImageView qualityView;
    private final int pageNum;
    private int qualityTag;
    private boolean renderFinish;
    private PointF size;
    private ChangeListener changeListener;
    private Map<Object, Pair<Object, Object>> annotations;

    private final Runnable settled = new Runnable() {
        @Override
        public void run() {
            callOnClick();
        }
    };

    public PdfView(Context context, MuPDFCore core, int page, PdfDocument document) {
        super(context);
        pageNum = page;
        contentView = new PhotoView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        qualityView = new ImageView(context);
        qualityView.setVisibility(View.GONE);
        addView(qualityView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                qualityTag++;
                qualityView.setVisibility(View.GONE);
                removeCallbacks(settled);
                postDelayed(settled, 300);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderFinish && changeListener != null && getWidth() > 0 && contentView.getDisplayRect() != null) {
                    changeListener.onChange(PdfView.this, qualityTag);
                }
            }
        });
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    public PhotoView getContentView() {
        return contentView;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getQualityTag() {
        return qualityTag;
    }

    /** Shows the sharp bitmap of the visible area with its top left at (left, top) of this view. */
    public void setQualityBitmap(Bitmap bitmap, int left, int top) {
        qualityView.setImageBitmap(bitmap);
        qualityView.setTranslationX(left);
        qualityView.setTranslationY(top);
        qualityView.setVisibility(View.VISIBLE);
    }

    public void setRenderFinish(boolean renderFinish) {
        this.renderFinish = renderFinish;
    }

    public void setSize(PointF size) {
        this.size = size;
    }

    public PointF getSize() {
        return size;
    }

    public void setAnnotations(Map<Object, Pair<Object, Object>> annotations) {
        this.annotations = annotations;
    }
}

/*
 * Backs a ViewPager in which each PDF page is a PdfView. Creating a page starts three independent
 * loads: a base bitmap from the PdfDocument with an ImageUtil fallback, the page size from the
 * MuPDFCore opened in the constructor (cached per page), and, on each view change, a sharper
 * render of just the visible part of the page. Annotations are stored per page and attached once a
 * page's base image is shown. The core is released through onDestroy.
 */
package com.branerio.pdf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import android.util.Pair;

import com.artifex.mupdfdemo.AnnotationItem;
import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.MuPDFCore;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.branerio.pdf.PdfDocument;
import com.branerio.pdf.callback.PageRenderCallback;
import com.branerio.pdf.callback.ThumbnailCallback;
import com.branerio.pdf.util.DocumentLoader;
import com.branerio.pdf.util.ImageUtil;
import com.branerio.pdf.view.PdfView;

import java.util.ArrayList;
import java.util.HashMap;

public class PdfPagerAdapter extends PagerAdapter {
    private PdfDocument pageSource;
    private Context context;
    /**
     * Maps a page number to a map from annotation key to its pair of values. It is filled by
     * addAnnotations and addAnnotation and read when a page's image arrives.
     */
    private SparseArray<HashMap<Object, Pair<Object, Object>>> pageAnnotations = new SparseArray<>();

    public PdfPagerAdapter(Context context, String password, PdfDocument pageSource) {
        this.context = context;
        this.pageSource = pageSource;
        // The document is opened once here with the password and shared by every PdfView this
        // adapter creates. pageSource handles bitmap loading separately.
        core = DocumentLoader.openDocument(context, password);
    }

    private final MuPDFCore core;

    @Override
    public int getCount() {
        return pageSource.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    public View createPageView(ViewGroup container, final int position) {
        final PdfView pdfView = new PdfView(container.getContext(), core, position, pageSource);
        // Called by the view with a quality tag i. The tag lets a finished render be matched
        // against the view's latest request.
        pdfView.setChangeListener(new PdfView.ChangeListener() {
            @Override
            public void onChange(final View view, final int i) {
                final PdfView pdfItem = (PdfView) view;
                // Size is the whole page as currently displayed, truncated to ints, and is the
                // scale the area render is drawn at.
                final Point size = new Point((int) pdfItem.getContentView().getDisplayRect().width(), (int) pdfItem.getContentView().getDisplayRect().height());

                final Rect pageRect = new Rect((int) pdfItem.getContentView().getDisplayRect().left, (int) pdfItem.getContentView().getDisplayRect().top, (int) pdfItem.getContentView().getDisplayRect().right, (int) pdfItem.getContentView().getDisplayRect().bottom);
                final Rect viewportRect = new Rect(0, 0, pdfItem.getWidth(), pdfItem.getHeight());

                // intersect clips the viewport to the part of the page that is on screen. With no
                // overlap there is nothing to render.
                if (!viewportRect.intersect(pageRect)) {
                    return;
                }
                // Moves the clipped area into page coordinates. A page shown at (-100, 50, 900,
                // 1450) in an 800x1200 view clips to (0, 50, 800, 1200) and becomes (100, 0, 900,
                // 1150).
                viewportRect.offset(-pageRect.left, -pageRect.top);
                pageSource.renderPageArea(pdfItem.getPageNum(), size, viewportRect, new PageRenderCallback() {
                    @Override
                    public void onRenderComplete(Bitmap bitmap) {
                        // A render whose tag no longer matches was overtaken by a later change and
                        // is dropped. The bitmap is placed where the visible part begins, which is
                        // (0, 50) in the example above.
                        if (i == pdfItem.getQualityTag()) {
                            pdfItem.setQualityBitmap(bitmap, Math.max(pageRect.left, 0), Math.max(pageRect.top, 0));
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

        // -1 is MATCH_PARENT for both width and height, so the page fills the pager.
        container.addView(pdfView, -1, -1);
        pageSource.loadPageImage(context, position, new ThumbnailCallback() {
            @Override
            public void onImageLoaded(String pdfPath, Bitmap bitmap) {
                // A null parent means destroyItem has already removed the view, so a late image is
                // ignored.
                if (pdfView.getParent() != null) {
                    if (bitmap != null) {
                        pdfView.getContentView().setImageBitmap(bitmap);
                        // In both the direct and the fallback path, the render is marked finished
                        // and annotations are attached only after an image is in place.
                        pdfView.setRenderFinish(true);

                        HashMap<Object, Pair<Object, Object>> list = pageAnnotations.get(position);
                        if (list != null) {
                            pdfView.setAnnotations(list);
                        }
                    } else {
                        ImageUtil.displayImage(context, ImageUtil.DEFAULT_OPTIONS, pdfPath, 0,pdfView.getContentView(), new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                super.onLoadingComplete(s, view, bitmap);
                                pdfView.setRenderFinish(true);

                                HashMap<Object, Pair<Object, Object>> list = pageAnnotations.get(position);
                                if (list != null) {
                                    pdfView.setAnnotations(list);
                                }
                            }
                        });
                    }
                }
            }
        });

        // core.getPageSize runs in doInBackground. The result is stored in pageSizes in
        // onPostExecute, so a page revisited later is sized at once without a new query.
        AsyncTask<Void, Void, PointF> sizingTask = new AsyncTask<Void, Void, PointF>() {
            @Override
            protected PointF doInBackground(Void... arg0) {
                return core.getPageSize(position);
            }

            @Override
            protected void onPostExecute(PointF result) {
                super.onPostExecute(result);
                pageSizes.put(position, result);
                pdfView.setSize(result);
            }
        };

        PointF pageSize = pageSizes.get(position);
        if (pageSize == null) {
            // The task is built every time but executed only when the size is not yet cached.
            sizingTask.execute((Void) null);
        }else {
            pdfView.setSize(pageSize);
        }

        pdfView.setTag(position);
        return pdfView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private final SparseArray<PointF> pageSizes = new SparseArray<>();

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Tracks the page the pager currently shows. It stays null until the pager first calls
        // this method.
        currentView = (PdfView) object;
    }

    private PdfView currentView;

    public PdfView getCurrentView() {
        return currentView;
    }

    public void onDestroy() {
        // Releases the core shared with every PdfView built from it. The null check skips release
        // when openDocument returned none.
        if (core != null) {
            core.onDestroy();
        }
    }

    /**
     * Groups annotations by page (field page). Within a page an entry is keyed by field key, so a
     * repeated key replaces the older entry.
     */
    public void addAnnotations(ArrayList<AnnotationItem> annotationlist) {
        for (AnnotationItem item : annotationlist) {
            HashMap<Object, Pair<Object, Object>> list = pageAnnotations.get(item.page);
            if (list == null) {
                list = new HashMap<>();
                pageAnnotations.put(item.page, list);
            }

            list.put(item.key, new Pair<Object, Object>(item.first, item.second));
        }
    }

    /**
     * Applies the same per-page grouping and key replacement as addAnnotations, for a single item.
     */
    public void addAnnotation(AnnotationItem annotation) {
        HashMap<Object, Pair<Object, Object>> list = pageAnnotations.get(annotation.page);
        if (list == null) {
            list = new HashMap<>();
            pageAnnotations.put(annotation.page, list);
        }

        list.put(annotation.key, new Pair<Object, Object>(annotation.first, annotation.second));
    }

}

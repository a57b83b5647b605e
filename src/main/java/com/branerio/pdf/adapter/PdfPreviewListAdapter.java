/*
 * Supplies the thumbnail grid for PdfPreviewListActivity, using the same sizing, binding and
 * selection logic as the list adapter but reporting taps to the preview screen. A holder fixes its
 * image size when it is created. Each bind requests the page bitmap from PdfDocument, with an
 * ImageUtil fallback. Only the page passed as selectedPage has a visible, selected frame.
 */
package com.branerio.pdf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.branerio.pdf.AppResources;
import com.branerio.pdf.PdfDocument;
import com.branerio.pdf.callback.ThumbnailCallback;
import com.branerio.pdf.util.DensityUtil;
import com.branerio.pdf.util.ImageUtil;
import com.branerio.pdf.ui.PdfPreviewListActivity;

import java.util.ArrayList;
import java.util.List;

public class PdfPreviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private PdfDocument pageSource;
    private int columnCount;
    private List<Integer> indexList;


    public PdfPreviewListAdapter(Context context, int selectedPage, PdfDocument pageSource, int columnCount) {
        this.context = context;
        this.pageSource = pageSource;
        this.selectedPage = selectedPage;
        this.columnCount = columnCount;
        this.indexList = new ArrayList<>();
    }

    public List<Integer> getIndexList() {
        return indexList;
    }

    private int selectedPage;

    /**
     * Suppresses the lint check against keeping the position parameter in listeners. Both the
     * click handler and the image callback close over that parameter.
     */
    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }


    class PageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        private View container;

        public PageViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(AppResources.id.iv_thumb);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            // Fits three thumbnails per row after 40dp and 96dp of total margins. On a 720px
            // screen where dp2px gives 40 and 96, (720 - 80 - 192) / 3 = 149px.
            int width = (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(context, 20) * 2 - (DensityUtil.dp2px(context, 48) * 2)) / 3;
            layoutParams.width = width;
            double temp = width;
            // 149 * 94 / 65 = 215.47, truncated to 215.
            layoutParams.height = (int) (temp * 94 / 65);


            thumbView.setLayoutParams(layoutParams);

            container = itemView.findViewById(AppResources.id.pdf_ll);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Matching the heights keeps the frame behind the thumbnail the same size as the
            // image.
            params.height = layoutParams.height;
            container.setLayoutParams(params);

        }

    }

    public PageViewHolder createPageViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(context).inflate(AppResources.layout.item_pdf, parent, false));
    }

    @SuppressLint("RecyclerView")
    public void bindViewHolder(final PageViewHolder holder, final int position) {
        pageSource.loadPageImage(context, position, new ThumbnailCallback() {
            @Override
            public void onImageLoaded(String pdfPath, Bitmap bitmap) {
                // A holder rebound to another page while the load ran drops the stale result
                // rather than showing the wrong page.
                if (holder.getLayoutPosition() != position) {
                    return;
                }
                if (bitmap != null) {
                    holder.thumbView.setImageBitmap(bitmap);
                } else {
                    // With no bitmap from the document, the shared ImageLoader fetches the image
                    // from pdfPath into the same view.
                    ImageUtil.displayImage(context, ImageUtil.DEFAULT_OPTIONS, pdfPath, 0, holder.thumbView, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            super.onLoadingComplete(s, view, bitmap);
                        }
                    });
                }
            }
        });
        // Both branches run because holders are reused. INVISIBLE hides the frame but keeps its
        // space.
        if (selectedPage == position) {
            holder.container.setSelected(true);
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setSelected(false);
            holder.container.setVisibility(View.INVISIBLE);
        }
        // context must be a PdfPreviewListActivity. The page reported is the position at bind
        // time.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PdfPreviewListActivity)context).finishWithResult(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return pageSource.getPageCount();
    }
}

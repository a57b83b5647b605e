/*
 * Feeds a RecyclerView grid of page thumbnails for a PdfDocument and returns the tapped page to
 * PdfListActivity. Each holder sizes its thumbnail from the screen width so that three fit across.
 * Binding asks the document for the page bitmap and, when none comes back, loads the file through
 * ImageUtil instead. Only the page given as selectedPage shows its highlighted frame. The item
 * count is read from the document on every call, so it follows the current page count.
 */
package com.branerio.pdf.adapter;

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
import com.branerio.pdf.ui.PdfListActivity;

import java.util.ArrayList;
import java.util.List;

public class PdfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private PdfDocument pageSource;
    private int columnCount;
    private List<Integer> indexList;


    public PdfListAdapter(Context context, int selectedPage, PdfDocument pageSource, int columnCount) {
        this.context = context;
        this.pageSource = pageSource;
        this.selectedPage = selectedPage;
        this.columnCount = columnCount;
        this.indexList = new ArrayList<>();
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers that change it change the
     * adapter's state.
     */
    public List<Integer> getIndexList() {
        return indexList;
    }

    /**
     * Page index whose frame is shown. It is set only in the constructor, so highlighting another
     * page needs a new adapter.
     */
    private int selectedPage;

    @Override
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
            // Width is a third of the screen after subtracting 20dp twice and 48dp twice. On a
            // 1080px screen where dp2px gives 60 and 144, (1080 - 120 - 288) / 3 = 224px.
            int width = (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(context, 20) * 2 - (DensityUtil.dp2px(context, 48) * 2)) / 3;
            layoutParams.width = width;
            double temp = width;
            // Height keeps a 65:94 width-to-height ratio, computed in double and then truncated:
            // 224 * 94 / 65 = 323.9, stored as 323.
            layoutParams.height = (int) (temp * 94 / 65);


            thumbView.setLayoutParams(layoutParams);

            container = itemView.findViewById(AppResources.id.pdf_ll);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // The frame takes the thumbnail's height so the selection highlight lines up with the
            // image.
            params.height = layoutParams.height;
            container.setLayoutParams(params);

        }

    }

    public PageViewHolder createPageViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(context).inflate(AppResources.layout.item_pdf, parent, false));
    }

    public void bindViewHolder(final PageViewHolder holder, final int position) {
        // Recycled holders can receive late callbacks from an earlier position; the image is only
        // set while the holder is still bound to this page.
        pageSource.loadPageImage(context, position, new ThumbnailCallback() {
            @Override
            public void onImageLoaded(String pdfPath, Bitmap bitmap) {
                if (holder.getLayoutPosition() != position) {
                    return;
                }
                // A null bitmap means the document returned no rendered page, so the image is
                // loaded from pdfPath through the shared ImageLoader into the same view.
                if (bitmap != null) {
                    holder.thumbView.setImageBitmap(bitmap);
                } else {
                    ImageUtil.displayImage(context, ImageUtil.DEFAULT_OPTIONS, pdfPath, 0, holder.thumbView, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            super.onLoadingComplete(s, view, bitmap);
                        }
                    });
                }
            }
        });
        // Both branches are needed because holders are reused. INVISIBLE rather than GONE keeps
        // the frame's space, so selected and unselected cells stay the same size.
        if (selectedPage == position) {
            holder.container.setSelected(true);
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setSelected(false);
            holder.container.setVisibility(View.INVISIBLE);
        }
        // The position captured here is the one at bind time. context must be a PdfListActivity
        // for the cast to hold.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PdfListActivity)context).finishWithResult(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return pageSource.getPageCount();
    }
}

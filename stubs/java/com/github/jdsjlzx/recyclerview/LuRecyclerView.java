// Stand-in for LRecyclerView (com.github.jdsjlzx, not served): a RecyclerView that asks for the next page when
// it is scrolled to its last item, with a footer showing loading / no more.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

public class LuRecyclerView extends RecyclerView {
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private boolean refreshing;
    private boolean noMore;
    final TextView footerView;

    public LuRecyclerView(Context context) {
        this(context, null);
    }

    public LuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(pad, pad, pad, pad);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LuRecyclerViewAdapter) {
            ((LuRecyclerViewAdapter) adapter).recyclerView = this;
        }
        super.setAdapter(adapter);
    }

    /** colours are resource ids: indicator, hint text, background */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footerView.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        footerView.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (!enabled) {
            loading = false;
        }
        notifyFooter();
    }

    boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** a page of pageSize items has arrived (or the request ended) */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            noMore = false;
        }
        loading = false;
        refreshing = false;
        notifyFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        notifyFooter();
    }

    private void notifyFooter() {
        updateFooter();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private void updateFooter() {
        footerView.setText(noMore ? "没有更多了" : loading ? "正在加载..." : "");
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || !loadMoreEnabled
                || loading || refreshing || noMore || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        if (lm.getItemCount() > 0 && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
            loading = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }
}

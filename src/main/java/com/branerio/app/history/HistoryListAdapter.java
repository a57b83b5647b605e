/*
 * Shows sign history records in a RecyclerView, one row per SignHistory.RecordListBean, all using
 * one layout. onBindViewHolder hands off to bindItem, which sets the title, a trimmed date, a
 * display time from TimeUtils and the file name, hiding the file name row when it is empty.
 * clearItems and addItems change the backing list without notifying, so HistoryPageFragment calls
 * notifyDataSetChanged on its wrapper afterwards.
 */
package com.branerio.app.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.utils.TimeUtils;
import com.branerio.sdk.facesign.model.SignHistory;
import com.branerio.sdk.facesign.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SignHistory.RecordListBean> items = null;

    public HistoryListAdapter(Context context, List<SignHistory.RecordListBean> items) {
        this.context = context;
        // Copies the given list, so the LinkedList the fragment passes in stays separate from the
        // adapter's ArrayList.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HistoryViewHolder viewHolder = inflateViewHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_history_head, parent, false);
        HistoryViewHolder viewHolder = new HistoryViewHolder(view);

        return viewHolder;
    }

    public void bindItem(HistoryViewHolder holder, int position) {

        SignHistory.RecordListBean record = items.get(position);
        holder.titleView.setText(record.getTitle());

        // The sign time must be non-null and at least 16 characters long, or substring throws. A
        // value shaped like yyyy-MM-dd HH:mm:ss becomes yyyy.MM.dd HH:mm:ss, and the date view
        // shows its first 16 characters, yyyy.MM.dd HH:mm.
        String strTime = record.getSignTime();
        if (strTime.indexOf("-") != -1) {
            strTime = strTime.replaceAll("-", ".");
        }
        String strDate = strTime.substring(0, 16);
        holder.dateView.setText(strDate);

        // TimeUtils receives the full dotted string, not the 16-character cut.
        holder.timeView.setText(TimeUtils.formatDisplay(context, TimeUtils.parse(strTime)));

        // Both branches set visibility because holders are recycled: without the VISIBLE call, a
        // row hidden once would stay hidden when reused for a record that has a file name.
        if (StringUtils.isEmpty((CharSequence) record.getFileName())) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(record.getFileName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView = null;
        private TextView contentView = null;
        private TextView timeView = null;
        private TextView titleView = null;
        private ImageView iconView = null;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Neither this method nor addItems notifies the RecyclerView; callers must do so afterwards.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
    }

    public void addItems(List<SignHistory.RecordListBean> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
    }

    public List<SignHistory.RecordListBean> getItems() {
        return items;
    }
}

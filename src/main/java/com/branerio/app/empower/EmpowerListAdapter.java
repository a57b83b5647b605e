/*
 * Shows authorization records in a RecyclerView, one row per EmpowerRecord, using a single row
 * layout. onCreateViewHolder inflates through inflateViewHolder, and onBindViewHolder hands off to
 * bindItem. bindItem fills the name and number text according to the current mode, then the time
 * span and a colored status label, and sets a click handler that forwards to the registered
 * OnEmpowerItemListener. clearItems and addItems change the adapter's own list without notifying,
 * so the caller must notify afterwards. A setMode change shows only on rows bound after it.
 */
package com.branerio.app.empower;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.empower.EmpowerListData.EmpowerRecord;

import java.util.ArrayList;
import java.util.List;

public class EmpowerListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<EmpowerRecord> items = null;
    /**
     * Selects which side of the record bindItem shows. Only 0 and 1 fill the name and number
     * views; any other value sets neither.
     */
    private int mode = 0;

    public EmpowerListAdapter(Context context, List<EmpowerRecord> items) {
        this.context = context;
        // Copies the given list into a new ArrayList, so later changes to the caller's list do not
        // reach the adapter; the records themselves are shared, not copied.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private OnEmpowerItemListener listener;

    public void setEmpowerItemListener(OnEmpowerItemListener listener) {
        this.listener = listener;
    }

    /**
     * @param mode 0 shows the authorized persons, 1 shows the granting persons
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EmpowerViewHolder viewHolder = inflateViewHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EmpowerViewHolder) holder, position);
    }

    /**
     * viewType is ignored: every row uses the same layout, so one holder type serves all
     * positions.
     */
    public EmpowerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_empower_list_head, parent, false);
        EmpowerViewHolder viewHolder = new EmpowerViewHolder(view);
        return viewHolder;
    }

    public void bindItem(EmpowerViewHolder holder, final int position) {
        // With an empty list nothing is bound and the holder's views are left untouched.
        if (items == null || items.size() == 0) {
            return;
        }
        final EmpowerRecord record = items.get(position);

        if (mode == 0) {
            holder.nameView.setText(record.getAuthorizedPersonName());
            List<String> bizNumbers = record.getAuthorizedBizNumList();
            // Joins the numbers with a slash between them and none at the ends, e.g. ["A1", "B2",
            // "C3"] gives "A1/B2/C3"; an empty list gives an empty string after the label prefix.
            String bizno = "";
            for (int i = 0; i < bizNumbers.size(); i++) {
                bizno += bizNumbers.get(i);
                if (i < bizNumbers.size() - 1) {
                    bizno += "/";
                }
            }
            holder.bizNoView.setText("工号：" + bizno);
        } else if (mode == 1) {
            holder.nameView.setText(record.getOriginPersonName() + "授权");
            List<String> bizNumbers = record.getOriginBizNumList();
            // Same join as mode 0 but with a full-width comma separator, so ["A1", "B2"] gives
            // "A1，B2".
            String bizno = "";
            for (int i = 0; i < bizNumbers.size(); i++) {
                bizno += bizNumbers.get(i);
                if (i < bizNumbers.size() - 1) {
                    bizno += "，";
                }
            }
            holder.bizNoView.setText("工号：" + bizno);
        }

        // Start and end times are shown as the record holds them, with no parsing or formatting.
        holder.timeView.setText("授权时段：" + record.getAuthorStartTime() + "至" + record.getAuthorEndTime());

        // Status 0 gets one color resource, while -1, 1 and 2 each get their own label but share a
        // second color; any other value sets neither text nor color.
        if (record.getStatus() == 0) {
            holder.statusView.setText("授权中");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_5FB336));
        } else if (record.getStatus() == -1) {
            holder.statusView.setText("失效");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_FF6010));
        } else if (record.getStatus() == 1) {
            holder.statusView.setText("冻结");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_FF6010));
        } else if (record.getStatus() == 2) {
            holder.statusView.setText("过期");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_FF6010));
        }

        // A new listener replaces the previous one on every bind of a recycled row. Position and
        // record are captured at bind time, but the listener field is read at click time, so a
        // listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, record);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is not null here: the constructor creates it, and clearItems and addItems only
        // recreate it when it is missing.
        return items.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so bindItem can set them without
     * repeating findViewById.
     */
    class EmpowerViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView = null;
        private TextView bizNoView = null;
        private TextView timeView = null;
        private TextView statusView = null;
        private RelativeLayout layout;

        public EmpowerViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            bizNoView = (TextView) itemView.findViewById(R.id.tv_bizno);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * 定义项点击的监听器
     */
    public interface OnEmpowerItemListener {
        public void onItemClick(View v, int position, EmpowerRecord record);
    }

    /**
     * Empties the list without notifying the RecyclerView; the caller must notify after.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
    }

    /**
     * Appends after the existing items in order, keeping duplicates, and does not notify.
     */
    public void addItems(List<EmpowerRecord> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter what is
     * displayed once the view is notified.
     */
    public List<EmpowerRecord> getItems() {
        return items;
    }
}

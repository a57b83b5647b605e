/*
 * RecyclerView adapter that lists site names and filters them by a case-insensitive substring of
 * the name. It holds its own copy of the rows. clearItems and addItems rewrite that copy, and each
 * filter result replaces it after being passed to the HospitalListListener. A tap on a row hands
 * the row's data to the item click listener.
 */
package com.branerio.sdk.facesign.activate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerio.sdk.facesign.HospitalListListener;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.model.HospitalListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表查询 Adapter
 */
public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ItemViewHolder> implements Filterable {

    private Context context;
    /**
     * Non-null from the constructor on. The null branches in addItems and clearItems only ever
     * create an empty list.
     */
    private List<HospitalListData> items = null;
    /**
     * Created on first getFilter call.
     */
    private SearchFilter filter = null;
    private OnItemClickListener itemClickListener;
    private HospitalListListener listener;

    /**
     * mData is copied into a new list, so the clearItems calls made by SearchListActivity's
     * watcher do not empty the caller's hospitalList.
     */
    public SearchListAdapter(Context context, List<HospitalListData> mData, HospitalListListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(mData);
        this.listener = listener;
    }

    public void addItems(List<HospitalListData> list) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(list);
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }
    }

    public List<HospitalListData> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // With no rows, binding does nothing.
        if (this.items != null && this.items.size() != 0) {
            final HospitalListData item = this.items.get(position);
            holder.titleView.setText(item.getName());
            // The click handler reads itemClickListener when the click happens, so a listener set
            // after binding still fires. The position passed is the one from this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position, item);
                    }
                }
            });
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater.from(this.context).inflate(ResourceIds.LayoutRes.adapter_hospital_list_head, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public Filter getFilter() {
        // The filter is created once. SearchFilter copies items at that moment, so every later
        // search runs against that snapshot and not against later contents of items. In
        // SearchListActivity the watcher refills items with the full list just before the first
        // filter call.
        if (this.filter == null) {
            this.filter = new SearchFilter(this.items);
        }
        return this.filter;
    }

    @Override
    public int getItemCount() {
        // items is never null here, since every path that resets it assigns a list.
        return this.items.size();
    }


    public void setSearchItemListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(ResourceIds.IdRes.rl_layout);
            titleView = (TextView) itemView.findViewById(ResourceIds.IdRes.tv_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, HospitalListData item);
    }

    /**
     * Runs matching in performFiltering; publishResults replaces the adapter's rows with the
     * matches.
     */
    class SearchFilter extends Filter {
        private List<HospitalListData> originalList = new ArrayList<>();

        public SearchFilter(List<HospitalListData> mData) {
            this.originalList = new ArrayList<>(mData);
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence prefix) {
            Filter.FilterResults results = new Filter.FilterResults();
            // An empty query returns the whole snapshot.
            if (TextUtils.isEmpty(prefix)) {
                results.values = this.originalList;
                results.count = this.originalList.size();
            } else {
                List<HospitalListData> foundItems = new ArrayList<>();

                for (HospitalListData item : this.originalList) {
                    // Both the name and the query are trimmed and lower-cased. For example, the
                    // query " Ren" becomes "ren", which matches the name "First Ren Hospital"
                    // because "first ren hospital" contains it.
                    String itemText = item.getName().trim().toLowerCase();
                    if (itemText.contains(prefix.toString().trim().toLowerCase())) {
                        foundItems.add(item);
                    }
                }

                results.values = foundItems;
                results.count = foundItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, Filter.FilterResults results) {
            List<HospitalListData> data = (List<HospitalListData>) results.values;
            // The listener gets the result before the rows are swapped, so SearchListActivity can
            // set its empty view from the same data.
            if (listener!= null) {
                listener.onHospitalList(data);
            }
            // publishResults runs on the UI thread, so the rows can be replaced and redrawn here.
            clearItems();
            addItems(data);
            notifyDataSetChanged();
        }
    }
}

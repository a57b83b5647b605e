package com.branerio.app.empower;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists people who can be granted an authorization; each row shows a name, every work number on
 * its own line and the phone number.
 */
public class AddEmpowerAdapter
        extends RecyclerView.Adapter<AddEmpowerAdapter.EmpowerViewHolder> {
    private Context context;
    private List<AddEmpowerInfo.EmpowerRecord> items = null;
    private OnItemClickListener itemListener;

    /**
     * Copies the given list, so later changes to the caller's list don't affect the rows; a null
     * list throws here.
     */
    public AddEmpowerAdapter(Context context, List<AddEmpowerInfo.EmpowerRecord> items) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public void setEmpowerItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public EmpowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EmpowerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public EmpowerViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new EmpowerViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_add_empower_head, parent, false));
    }

    /**
     * A record with two numbers A and B shows as "工号1：A\n工号2：B"; the newline goes only between
     * entries, so nothing trails the last one. An empty number list leaves the field blank.
     */
    public void bindHolder(EmpowerViewHolder holder, final int position) {
        final AddEmpowerInfo.EmpowerRecord item = items.get(position);
        holder.nameView.setText(item.getName());
         List<CustNumDTOs> bizNoList = item.getCustNumDTOs();
         String bizNoItem = "";
         for (int i = 0 ; i < bizNoList.size() ; i++) {
             bizNoItem += ("工号" + (i + 1) + "：" + bizNoList.get(i).getBizNum());
             if (i < bizNoList.size() - 1) {
                 bizNoItem += "\n";
             }
         }
         holder.bizNoView.setText(bizNoItem);
         holder.phoneView.setText("手机号：" + item.getPhoneNo());

        // The listener is read at click time, so one set after binding still receives clicks; with
        // none set, clicks do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    itemListener.onItemClick(v, position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the same list object when it exists, so a caller holding getItems() sees it emptied.
     * Neither this nor addItems notifies the adapter; callers must refresh it themselves.
     */
    public void clearItems() {
        if (null != items) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
    }

    public void addItems(List<AddEmpowerInfo.EmpowerRecord> items) {
        if (null == this.items) {
            this.items = new ArrayList<>();
        }

        this.items.addAll(items);
    }

    public List<AddEmpowerInfo.EmpowerRecord> getItems() {
        return items;
    }


    class EmpowerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView nameView;
        private TextView bizNoView;
        private TextView phoneView;

        public EmpowerViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
            nameView = (TextView) itemView.findViewById(R.id.tv_add_infoname);
            bizNoView = (TextView) itemView.findViewById(R.id.tv_add_infobizno);
            phoneView = (TextView) itemView.findViewById(R.id.tv_add_infophone);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, AddEmpowerInfo.EmpowerRecord item);
    }
}

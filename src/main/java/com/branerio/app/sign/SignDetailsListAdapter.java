/*
 * Renders the steps of a signing flow as a vertical timeline in a RecyclerView, from a private
 * copy of the per-signer entries. Each bind fills phone, time and name, then styles the row by its
 * position and status. Row 0 is the initiator. Each later row gets a zero-padded step number and a
 * status label, and a pending row's marker also depends on whether the row before it is pending.
 * The last row hides its lower connector. The data can be replaced through clean and addList,
 * after which the caller must notify the adapter.
 */
package com.branerio.app.sign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 签署流程
 */

public class SignDetailsListAdapter extends RecyclerView.Adapter<SignDetailsListAdapter.ViewHolder> {

    private Context context;
    private List<SignDetailsBean.SubDetailDtoList> mData = null;

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not reach
     * the adapter; data must not be null, because addAll would throw NullPointerException.
     */
    public SignDetailsListAdapter(Context context, List<SignDetailsBean.SubDetailDtoList> data){
        this.context = context;
        mData = new ArrayList<>();
        mData.addAll(data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the row's layout params are resolved against it.
        return new ViewHolder(LayoutInflater.from(context).inflate(
                R.layout.adapter_sign_details_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every branch below sets visibility, background and colours again because holders are
        // reused, and a row must not keep the look of the item it showed before.
        SignDetailsBean.SubDetailDtoList signDetailsBean = mData.get(position);
        holder.tvPhoneNumber.setText(signDetailsBean.getPhoneNo());
        holder.tvTime.setText(signDetailsBean.getSignedTime());
        holder.tvName.setText(signDetailsBean.getSignBindName());
            //０为发起人
        if (position == 0) {
            // The initiator row shows a fixed character instead of a step number, and it hides the
            // upper connector and the status text.
            holder.tvNumber.setText("发");
            holder.viewStart.setVisibility(View.INVISIBLE);
            holder.ivStartPerson.setVisibility(View.VISIBLE);
            holder.tvState.setVisibility(View.GONE);
            holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_start);
            holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            holder.viewStart.setVisibility(View.VISIBLE);
            holder.ivStartPerson.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.VISIBLE);

            if ("waiting".equals(signDetailsBean.getStatus())) {
                holder.tvState.setText("待签");
                holder.tvState.setTextColor(Color.parseColor("#C1C1C2"));
                Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.signdel_icon_dengdai);
                // setCompoundDrawables uses the drawable's own bounds, so they are set to 40 by 40
                // pixels first; without bounds the icon would not be drawn.
                drawableLeft.setBounds(0, 0, 40, 40);
                holder.tvState.setCompoundDrawables(drawableLeft, null, null, null);

                // Row 1 follows the initiator directly, so a pending first signer is always drawn
                // as the current step.
                if (position == 1) {
                    holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_ing);
                    holder.tvNumber.setTextColor(Color.parseColor("#E83535"));
                }else {
                    // A pending row is marked current only when the row before it is not pending.
                    // Example: statuses initiator, signed, waiting, waiting give row 2 the
                    // in-progress background with #E83535 number text, and row 3 the end
                    // background with #9CA3AB, because row 2 is still waiting.
                    if ("waiting".equals(mData.get(position-1).getStatus())) {
                        holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_end);
                        holder.tvNumber.setTextColor(Color.parseColor("#9CA3AB"));
                    } else {
                        holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_ing);
                        holder.tvNumber.setTextColor(Color.parseColor("#E83535"));
                    }
                }
            }else if ("revoke".equals(signDetailsBean.getStatus())) {
                holder.tvState.setText("已撤回");
                holder.tvState.setTextColor(Color.parseColor("#5F696C"));
                Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.signdel_icon_dengdai);
                drawableLeft.setBounds(0, 0, 40, 40);
                holder.tvState.setCompoundDrawables(drawableLeft, null, null, null);
                // The later pair of calls sets the final look, so a revoked step ends with the end
                // background and #9CA3AB number text; the reject branch below ends the same way.
                holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_start);
                holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
                holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_end);
                holder.tvNumber.setTextColor(Color.parseColor("#9CA3AB"));

            }else if ("reject".equals(signDetailsBean.getStatus())) {
                holder.tvState.setText("拒签");
                holder.tvState.setTextColor(Color.parseColor("#5F696C"));
                Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.signdel_icon_dengdai);
                drawableLeft.setBounds(0, 0, 40, 40);
                holder.tvState.setCompoundDrawables(drawableLeft, null, null, null);
                holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_start);
                holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
                holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_end);
                holder.tvNumber.setTextColor(Color.parseColor("#9CA3AB"));

            } else {
                // Any other status, including null or an unknown value, is shown as signed, with
                // the start background and #FFFFFF number text.
                holder.tvState.setText("已签署");
                holder.tvState.setTextColor(Color.parseColor("#5F696C"));
                Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.wanchengqianshu_copy);
                drawableLeft.setBounds(0, 0, 40, 40);
                holder.tvState.setCompoundDrawables(drawableLeft, null, null, null);
                holder.rlLeft.setBackgroundResource(R.mipmap.icon_state_start);
                holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));

            }
            //序号不足两位时补零
            if (position < 10) {
                // Example: position 7 shows "07" and position 12 shows "12"; the initiator at
                // position 0 never reaches this and keeps its own character.
                holder.tvNumber.setText("0" + position);
            } else {
                holder.tvNumber.setText(String.valueOf(position));
            }
        }
        // The last row hides its lower connector so the line stops at the final step; in a
        // one-item list the initiator row is both first and last.
        if (position == getItemCount()-1) {
            holder.viewEnd.setVisibility(View.INVISIBLE);
        }else {
            holder.viewEnd.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvTime;
        private TextView tvState;
        private TextView tvPhoneNumber;
        RelativeLayout rlLeft;
        ImageView ivStartPerson;
        private TextView tvNumber;
        private View viewStart;
        private View viewEnd;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvState = itemView.findViewById(R.id.tv_sign_status);
            tvPhoneNumber = itemView.findViewById(R.id.tv_phone_number);
            rlLeft = itemView.findViewById(R.id.rl_left);
            ivStartPerson = itemView.findViewById(R.id.iv_start_person);
            tvNumber = itemView.findViewById(R.id.tv_number);
            viewStart = itemView.findViewById(R.id.view_start);
            viewEnd = itemView.findViewById(R.id.view_end);
        }
    }

    /**
     * Neither clean nor addList notifies the adapter, so the caller must call a notify method such
     * as notifyDataSetChanged afterwards for the screen to update.
     */
    public void clean(){
        if(mData != null){
            mData.clear();
        }else{
            mData = new ArrayList<>();
        }

    }
    public void addList(List<SignDetailsBean.SubDetailDtoList> list){
        if(mData == null){
            mData = new ArrayList<>();
        }
        // list must not be null. Items are appended after the existing ones, so earlier positions,
        // including the initiator at 0, stay where they were.
        mData.addAll(list);
    }

    public List<SignDetailsBean.SubDetailDtoList> getmData() {
        // Returns the adapter's own list, not a copy, so changes made through it alter what is
        // bound.
        return mData;
    }
}

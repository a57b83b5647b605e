/*
 * Lists signature certificates in a RecyclerView, one row per CertInfo with a signer line and a
 * status line, and forwards row taps to an optional ItemClickListener. The adapter copies the
 * given list at construction, so later changes to the caller's list do not show here. The list
 * returned by getSignatures is the adapter's own.
 */
package com.branerio.pdf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerio.pdf.AppResources;
import com.branerio.pdf.bean.CertInfo;
import com.branerio.pdf.util.StringUtil;

import java.util.ArrayList;

public class SigntureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CertInfo> signatures = new ArrayList<>();

    private Context context;

    /**
     * A null list gives an empty adapter instead of failing.
     */
    public SigntureAdapter(Context context, ArrayList<CertInfo> infoArrayList) {
        this.context = context;
        if (infoArrayList != null) {
            signatures.addAll(infoArrayList);
        }
    }

    /**
     * Changing this list changes the rows, but nothing here calls notifyDataSetChanged, so the
     * caller has to.
     */
    public ArrayList<CertInfo> getSignatures() {
        return signatures;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SignatureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSignatureViewHolder(parent, viewType);
    }


    class SignatureViewHolder extends RecyclerView.ViewHolder {
        private TextView signerText;
        private TextView statusText;

        public SignatureViewHolder(View itemView) {
            super(itemView);
            signerText = (TextView)itemView.findViewById(AppResources.id.tv_item);
            statusText = (TextView)itemView.findViewById(AppResources.id.tv_item_value);
        }
    }

    public SignatureViewHolder createSignatureViewHolder(ViewGroup parent, int viewType) {
        return new SignatureViewHolder(LayoutInflater.from(context).inflate(AppResources.layout.adapter_signture, parent, false));
    }

    public void bindViewHolder(final SignatureViewHolder holder, final int position) {
        // A non-empty signer is shown through the formatted string resource. Otherwise the line
        // depends on validity: "未知" when the signature is valid and "无效签名" when it is not.
        if (!StringUtil.isEmpty(signatures.get(position).getSigner())) {
            holder.signerText.setText(String.format(context.getString(AppResources.string.text_signer_item), signatures.get(position).getSigner()));
        } else {
            if (signatures.get(position).isSignatureValid()) {
                holder.signerText.setText("未知");
            } else {
                holder.signerText.setText("无效签名");
            }
        }
        // Validity is reported only once the certificate has been checked. An unchecked one shows
        // "未知" whatever its validity flag says.
        if (signatures.get(position).isCheck()) {
            if (signatures.get(position).isSignatureValid()) {
                holder.statusText.setText("有效");
            } else {
                holder.statusText.setText("无效");
            }
        } else {
            holder.statusText.setText("未知");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps. With none set, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return signatures.size();
    }

    private ItemClickListener listener;

    public ItemClickListener getListener() {
        return listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}

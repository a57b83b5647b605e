/*
 * Binds each ChannelModel to one row of the item layout and shows only its channel name; the
 * activity supplies the data and handles clicks.
 */
package com.branerio.app.h5;

import cn.com.branerio.hospital.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branerio.sdk.facesign.model.ChannelModel;

public class UnitAdapter extends BaseQuickAdapter<ChannelModel, BaseViewHolder> {
    public UnitAdapter() {
        super(R.layout.item_search_item_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelModel item) {
        helper.setText(R.id.tv_name, item.getChannelName());
    }
}

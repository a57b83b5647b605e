/*
 * Binds each sign record to a row, putting its title, initiator name and signer name into the row
 * layout's three text views.
 */
package com.branerio.app.sign;

import cn.com.branerio.hospital.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SearchSignListAdapter extends BaseQuickAdapter<SignListBean.RecordList, BaseViewHolder> {

    public SearchSignListAdapter() {
        super(R.layout.adapter_search_sign_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignListBean.RecordList item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_launch_name, item.getStartBindName());
        helper.setText(R.id.tv_sign_name, item.getSignBindName());
    }
}

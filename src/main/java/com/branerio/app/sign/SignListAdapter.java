/*
 * Binds one signing-process row: title, starter, time, signer, and a status label in a status
 * colour. It also shows or hides the refuse, sign and undo buttons according to the tab the
 * adapter was built for. Button taps go back to the fragment through OnSignClickListener, which
 * carries the row's record.
 */
package com.branerio.app.sign;

import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 签署流程列表适配器
 */
public class SignListAdapter extends BaseQuickAdapter<SignListBean.RecordList, BaseViewHolder> {
  /**
   * Fixed per instance; the fragment creates a new adapter when the tab changes instead of
   * updating this value.
   */
  private int selectPosition;
  private OnSignClickListener listener;

  public SignListAdapter(int selectPosition, OnSignClickListener listener) {
    super(R.layout.adapter_sign_list_head);
    this.selectPosition = selectPosition;
    this.listener = listener;
  }

  @Override
  protected void convert(BaseViewHolder helper, final SignListBean.RecordList item) {
    TextView tvTitle = helper.getView(R.id.tv_title);
    TextView tvLaunchName = helper.getView(R.id.tv_launch_name);
    TextView tvTime = helper.getView(R.id.tv_time);
    TextView tvState = helper.getView(R.id.tv_state);
    TextView tvSignName = helper.getView(R.id.tv_sign_name);
    AppCompatButton btnRefuse = helper.getView(R.id.btn_refuse);
    AppCompatButton btnSign = helper.getView(R.id.btn_sign);
    AppCompatButton btnUndo = helper.getView(R.id.btn_undo);

    tvTitle.setText(item.getTitle());
    tvTime.setText(item.getStartTime());
    tvLaunchName.setText(item.getStartBindName());
    tvSignName.setText(item.getSignBindName());

    // A status outside the six cases gives an empty label in the default grey.
    String state = "";
    String stateColor = "#383838";
    switch (item.getStatus()) {
      case "reject"://拒签
        state = "拒签";
        stateColor = "#383838";
        break;
      case "signed":
        state = "已签署";
        stateColor = "#5FB336";
        break;
      case "complete"://已完成
        state = "已完成";
        stateColor = "#5FB336";
        break;
      case "revoke"://已撤回
        state = "已撤回";
        stateColor = "#383838";
        break;
      case "waiting":
        state = "待签名";
        stateColor = "#FF6010";
        break;
      case "sponsor"://发起
        state = "发起";
        stateColor = "#FF6010";
        break;
    }
    tvState.setText(state);
    tvState.setTextColor(Color.parseColor(stateColor));

    // The waiting tab offers refuse and sign. The started tab offers only undo, and only while the
    // process is still open. The taken-part tab shows no buttons.
    if (selectPosition == 0) {//待签名
      btnRefuse.setVisibility(View.VISIBLE);
      btnSign.setVisibility(View.VISIBLE);
      btnUndo.setVisibility(View.GONE);
    } else if (selectPosition == 1) {//已发起
      btnRefuse.setVisibility(View.GONE);
      btnSign.setVisibility(View.GONE);
      // Withdrawn, rejected and completed processes can no longer be undone, so undo is hidden for
      // them.
      if ("revoke".equals(item.getStatus()) || "reject".equals(item.getStatus()) || "complete".equals(item.getStatus())) {//已撤回||已完成||已拒签
        btnUndo.setVisibility(View.GONE);
      } else {
        btnUndo.setVisibility(View.VISIBLE);
      }

    } else if (selectPosition == 2) {//已参与
      btnRefuse.setVisibility(View.GONE);
      btnSign.setVisibility(View.GONE);
      btnUndo.setVisibility(View.GONE);
    }

    // Listeners are reset on every bind because rows are recycled; each lambda captures the item
    // bound this time.
    btnRefuse.setOnClickListener(v -> {
      if (listener != null) {
        listener.refuse(item);
      }
    });

    btnSign.setOnClickListener(v -> {
      if (listener != null) {
        listener.sign(item);
      }
    });

    btnUndo.setOnClickListener(v -> {
      if (listener != null) {
        listener.undo(item);
      }
    });

  }

  /**
   * Implemented by SignFragment, which turns each tap into a confirm dialog or PIN flow and then a
   * request.
   */
  interface OnSignClickListener {
    void sign(SignListBean.RecordList item);

    void refuse(SignListBean.RecordList item);

    void undo(SignListBean.RecordList item);
  }
}

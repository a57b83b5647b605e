/*
 * Shows the user's signing processes in three tabs: waiting for their signature, started by them,
 * and taken part in. The list can be filtered by a picked date. The chosen tab index
 * (selectPosition) is the list type sent to queryProcessList, and it is baked into a new
 * SignListAdapter each time the tab changes. Every new adapter triggers a page-1 reload, and later
 * pages are appended through the adapter's load-more hook. Row buttons lead to sign, reject or
 * revoke requests. Signing first asks the server whether a PIN is needed and may encrypt one with
 * a bundled public key. Each successful action, and each RefreshSignList event, reloads the list
 * from page one.
 */
package com.branerio.app.sign;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.bumptech.glide.Glide;
import com.branerio.app.base.BaseFragment;
import com.branerio.app.main.ShowListEvent;
import com.branerio.app.utils.DateUtils;
import com.branerio.app.view.DateTimePicker;
import com.branerio.sdk.facesign.ResponseCallback;
import com.branerio.sdk.facesign.SuccessCallback;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinDialog;
import com.branerio.sdk.facesign.utils.CryptoUtils;
import com.branerio.sdk.facesign.utils.DialogManager;
import com.branerio.sdk.facesign.utils.JsonUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    AppCompatCheckedTextView tvPending;//待签名
    AppCompatCheckedTextView tvLaunch;//已发起
    AppCompatCheckedTextView tvParticipation;//已参与
    /**
     * Index of the checked tab: 0 waiting, 1 started, 2 taken part. It is sent as the list type
     * and decides the empty-list image.
     */
    int selectPosition = 0;
    private SignListAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout prlEmpty;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private ImageView ivSearch;
    private ImageView ivFilter;
    private SwipeRefreshLayout srlLoading;
    /**
     * When true, getList(boolean) sends startTime as the start-time filter; it is reset on every
     * reload from page one.
     */
    private boolean isFilter = false;
    /**
     * Comma-separated so the current time splits into five numeric parts for the picker's initial
     * selection.
     */
    private String timeFormat = "yyyy,MM,dd,HH,mm";
    private DateTimePicker datePicker;
    private String startTime;

    public static SignFragment newInstance() {
        SignFragment fragment = new SignFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if an object registers twice, so registration is checked first;
        // onDestroy mirrors this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode lets the handler touch views directly, even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RefreshSignList signList) {
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShowListEvent event) {
        // Forced so the waiting tab reloads even when it is already selected.
        selectTextView(0, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign, container, false);
        // initView starts the first network load, so the view must be inflated and bound before it
        // returns.
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvPending = view.findViewById(R.id.tv_pending);
        tvLaunch = view.findViewById(R.id.tv_launch);
        tvParticipation = view.findViewById(R.id.tv_participation);
        prlEmpty = view.findViewById(R.id.prl_empty);
        ivEmpty = view.findViewById(R.id.iv_empty);
        tvEmpty = view.findViewById(R.id.tv_empty);
        ivSearch = view.findViewById(R.id.iv_search);
        ivFilter = view.findViewById(R.id.iv_filter);
        // srlLoading must be bound before initRecyclerViewData(0), because that call ends in
        // onRefresh, which uses the spinner.
        srlLoading = view.findViewById(R.id.srl_loading);
        srlLoading.setColorSchemeResources(R.color.toolbar_default_color);
        srlLoading.setOnRefreshListener(this);
        tvPending.setOnClickListener(this);
        tvLaunch.setOnClickListener(this);
        tvParticipation.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        // The RecyclerView must exist before initRecyclerViewData attaches an adapter to it.
        initRecyclerView(view);
        initRecyclerViewData(0);

        /*
        时间选择器
         */
        datePicker = new DateTimePicker(getActivity(),
                0,
                -1);
        try {
            String currentDateTime = DateUtils.getCurrentDateTime(timeFormat);
            // Splits the five comma-separated parts into year, month, day, hour and minute.
            String[] dates = currentDateTime.split(",");

            datePicker.setDateRangeStart(2020, 1, 1);
            datePicker.setDateRangeEnd(2030, 12, 12);

            datePicker.setSelectedItem(Integer.parseInt(dates[0]),
                    Integer.parseInt(dates[1]),
                    Integer.parseInt(dates[2]),
                    Integer.parseInt(dates[3]),
                    Integer.parseInt(dates[4]));

            datePicker.setOnDateTimePickListener(new DateTimePicker.OnDateTimePickListener() {
                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    // Only the date part is kept as the filter; the picked hour and minute are
                    // dropped.
                    startTime = year + "-" + month + "-" + day;

                    // Forcing tab 1 builds a new adapter and starts an unfiltered reload, so the
                    // filtered load that follows sets isFilter back to true.
                    selectTextView(1, true);

                    getList(true, true);

                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and every successful action land here: an unfiltered reload from page
        // one of the current tab.
        getList(true, false);
    }

    private void getList(boolean isShowtoast, boolean isFilter) {

        //过滤查询
        this.isFilter = isFilter;
        // Page 1 makes onSuccess replace the adapter data instead of appending to it.
        pageCount = 1;
        srlLoading.setRefreshing(true);
        getList(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pending:
                selectTextView(0, false);
                break;
            case R.id.tv_launch:
                selectTextView(1, false);
                break;
            case R.id.tv_participation:
                selectTextView(2, false);
                break;
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), SearchSignActivity.class));
                break;
            case R.id.iv_filter:
                if (datePicker != null) {
                    datePicker.showPicker();
                }
                break;
            default:
                break;
        }
    }

    /**
     * isForce bypasses the same-tab shortcut so external events and date picks can reload the
     * current tab. An index other than 0–2 leaves the checks as they are but still reloads.
     */
    private void selectTextView(int position, boolean isForce) {
        //点击同一TAB直接return，不刷新视图
        if (!isForce && selectPosition == position) {
            return;
        }

        if (position == 0) {//待签名
            tvPending.setChecked(true);
            tvLaunch.setChecked(false);
            tvParticipation.setChecked(false);
        } else if (position == 1) {//已发起
            tvPending.setChecked(false);
            tvLaunch.setChecked(true);
            tvParticipation.setChecked(false);
        } else if (position == 2) {//已参与
            tvPending.setChecked(false);
            tvLaunch.setChecked(false);
            tvParticipation.setChecked(true);
        }

        selectPosition = position;
        initRecyclerViewData(selectPosition);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initRecyclerViewData(int position) {
        // The adapter fixes its tab at construction, so a tab change needs a new instance. Signing
        // and rejecting act on the row's sub-process id, and undo acts on the main-process id.
        adapter = new SignListAdapter(position, new SignListAdapter.OnSignClickListener() {
            @Override
            public void sign(SignListBean.RecordList record) {
                isPinAuth(record.getSubProcUuid());
            }

            @Override
            public void refuse(SignListBean.RecordList record) {
                reject(record.getSubProcUuid());
            }

            @Override
            public void undo(SignListBean.RecordList record) {
                revoke(record.getMainProcUuid());
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position1) -> {
            // Uses the field, not the lambda's adapter parameter; both refer to the current
            // adapter.
            SignDetailsActivity.open(getActivity(), (SignListBean.RecordList) this.adapter.getData().get(position1));
        });

        prlEmpty.setVisibility(View.GONE);
        onRefresh();

        // Pagination example with pageSize 10 and total 25: after 10 rows pageCount becomes
        // 10/10+1 = 2, and after 20 rows it becomes 3. Once 25 rows are loaded, the size check
        // fails and loading ends. If total is below pageSize, such as 8, loading ends at once.
        adapter.setOnLoadMoreListener(() -> {
            //总数比分页大，并且当前适配器所有数据数量小于总数
            if (total >= pageSize && adapter.getData().size() < total) {
                pageCount = adapter.getData().size() / pageSize + 1;
                getList(true);
            } else {
                adapter.loadMoreEnd();
            }
        }, recyclerView);
    }

    private int pageCount = 1;
    private int pageSize = 10;
    /**
     * Server-reported total row count from the latest successful response; the load-more check
     * reads it.
     */
    private int total = 0;

    /**
     * 列表数据为空的处理
     */
    private void selectEmpty() {
        if (adapter.getData().size() > 0) {
            prlEmpty.setVisibility(View.GONE);
            return;
        }

        // The waiting tab has its own empty image and text; the other two tabs share one.
        if (selectPosition == 0) {
            Glide.with(mContext).load(R.mipmap.meiyoudaibanjilu).into(ivEmpty);
            tvEmpty.setText(getString(R.string.tip_text_empty_sign));
        } else {
            Glide.with(mContext).load(R.mipmap.meiyoujilu).into(ivEmpty);
            tvEmpty.setText(getString(R.string.tip_text_empty_common));
        }
        prlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * 获取列表
     */
    private void getList(boolean isShowToast) {
        String filterStartTime = "";
        // The filter is read at request time, so startTime only matters while isFilter is true.
        if (isFilter) {
            filterStartTime = startTime;
        }
        final boolean filtered = isFilter;
        final int requestPosition = selectPosition;
        // Requests page pageCount of size pageSize for the current tab, with the other filter
        // parameters left empty.
        SignRequests.queryProcessList(getContext(), selectPosition, "", filterStartTime, "", "", pageCount, pageSize, new ResponseCallback() {
            @Override
            public void onBefore() {
                super.onBefore();
                // Hides the spinner turned on by getList(boolean, boolean); the list's own
                // load-more footer then shows progress.
                if (srlLoading.isRefreshing()) {
                    srlLoading.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(ResponseContent response) {
                // A date pick starts the tab's plain load and then the filtered one; whichever
                // answers last must not be the one the filter has replaced.
                if (filtered != isFilter || requestPosition != selectPosition) return;
                if (response.isSuccess()) {
                    SignListBean bean = JsonUtils.getInstance().fromJson(response.getContent(), SignListBean.class);
                    // Stored for the next load-more decision.
                    total = bean.getTotalCount();
                    adapter.loadMoreComplete();
                    if (pageCount == 1) {
                        adapter.setNewData(bean.getRecordList());
                    } else {
                        adapter.addData(bean.getRecordList());
                    }
                    selectEmpty();
                } else {
                    adapter.loadMoreFail();
                    showToast(response.getMessage());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs for failures as well, so the empty view also reflects a failed first load.
                selectEmpty();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Marks the load-more footer as failed so the user can retry paging.
                adapter.loadMoreFail();
                showToast(errMsg);
            }
        });
    }

    /**
     * 签名
     *
     * @param signature   签名值
     * @param subProcUuid chileID
     */
    private void signed(String signature, String subProcUuid) {
        // Used only after PIN entry; the signature is the Base64 text of the encrypted PIN.
        SignRequests.executeOnceSign(mContext, signature, subProcUuid, new SuccessCallback() {
            @Override
            public void onSuccess(ResponseContent response) {
                if (response.isSuccess()) {
                    showToast(response.getMessage());
                    onRefresh();
                } else {
                    showAlertDialog(mContext, response.getMessage(), getString(R.string.button_ok));
                }
            }
        });
    }

    /**
     * 拒签
     *
     * @param subProcUuid 子流程ID
     */
    private void reject(String subProcUuid) {
        // The request is sent only after the user confirms; cancel and dismiss do nothing.
        DialogManager.getInstance().showConfirmDialog(getContext(), "是否确认拒签？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogCallback() {
            @Override
            public void ok() {
                SignRequests.rejectSign(mContext, subProcUuid, new SuccessCallback() {
                    @Override
                    public void onSuccess(ResponseContent response) {
                        if (response.isSuccess()) {
                            showToast(response.getMessage());
                            onRefresh();
                        } else {
                            showAlertDialog(mContext, response.getMessage(), getString(R.string.button_ok));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    /**
     * 撤回
     *
     * @param mainProcUuid 主流程ID
     */
    private void revoke(String mainProcUuid) {
        // Same confirm-then-request flow as reject, but keyed by the main-process id so the whole
        // process is withdrawn.
        DialogManager.getInstance().showConfirmDialog(getContext(), "是否确认撤回？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogCallback() {
            @Override
            public void ok() {
                SignRequests.revokeSign(mContext, mainProcUuid, new SuccessCallback() {
                    @Override
                    public void onSuccess(ResponseContent response) {
                        if (response.isSuccess()) {
                            showToast(response.getMessage());
                            onRefresh();
                        } else {
                            showAlertDialog(mContext, response.getMessage(), getString(R.string.button_ok));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    private void signInputPin(String subProcUuid) {
        PinDialog pinDialog = new PinDialog(mContext, true);
        pinDialog.setPinCallback(new PinDialog.PinCallback() {
            @Override
            public void onClickSure(Dialog dialog, StringBuilder pin) {
                // The dialog is closed before the key is read, so a failure below leaves no dialog
                // open.
                dialog.dismiss();

                try {
                    InputStream inputStream = mContext.getAssets().open("public.key");

                    // The key buffer is sized by available(), so it relies on the whole asset
                    // being reported at once.
                    byte[] key = new byte[inputStream.available()];
                    new DataInputStream(inputStream).readFully(key);
                    inputStream.close();
                    // The PIN's bytes come from the default charset, which is UTF-8 on Android,
                    // and are encrypted with the bundled key.
                    byte[] encryptedData = CryptoUtils.encrypt(pin.toString().getBytes(), key);
                    // NO_WRAP keeps the Base64 text on one line, without the line breaks the
                    // default flag inserts.
                    String encryptionData = Base64.encodeToString(encryptedData, Base64.NO_WRAP);

                    signed(encryptionData, subProcUuid);
                } catch (Exception e) {
                }
            }

            @Override
            public void onClickCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        pinDialog.show();
    }

    private void isPinAuth(String subProcUuid) {
        SignRequests.isPinAuth(mContext, new SuccessCallback() {
            @Override
            public void onSuccess(ResponseContent response) {
                if (response.isSuccess()) {
                    // Only the exact content "false" asks for a PIN; any other content, including
                    // null, goes to a plain confirmation.
                    if ("false".equals(response.getContent())) {
                        //需要输入pin
                        signInputPin(subProcUuid);
                    } else {
                        //直接确认签署
                        executeSign(subProcUuid);
                    }
                } else {
                    showAlertDialog(mContext, response.getMessage(), getString(R.string.button_ok));
                }
            }
        });
    }

    private void executeSign(String subProcUuid) {
        // Signs without a PIN after the user confirms; on success the list reloads as the other
        // actions do.
        DialogManager.getInstance().showConfirmDialog(getContext(), "是否确认签署？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogCallback() {
            @Override
            public void ok() {
                SignRequests.executeSign(mContext, subProcUuid, new SuccessCallback() {
                    @Override
                    public void onSuccess(ResponseContent response) {
                        if (response.isSuccess()) {
                            showToast(response.getMessage());
                            onRefresh();
                        } else {
                            showAlertDialog(mContext, response.getMessage(), mContext.getString(R.string.button_ok));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }
}

/*
 * Shows a paged, searchable sign history list for bizInfo's RelBizNo, loaded eight records per
 * request. onCreateView fetches the CloudBizInfo instance and calls initViews, which wires the
 * views and starts the first load through onRefresh. Pull-to-refresh, the empty view and the
 * keyboard Done action all go through onRefresh to fetchPage(true), which reads the search box and
 * asks for page 1. Reaching the list end calls fetchPage(false), which asks for pageIndex with the
 * last searched name. The response callbacks update the adapter, the list's refresh and no-more
 * state, and pageIndex, and report failures in a dialog.
 */
package com.branerio.app.history;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseFragment;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SignHistory;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;

import java.util.LinkedList;

import okhttp3.Call;

public class HistoryPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private LuRecyclerView recyclerView;
    private LuRecyclerViewAdapter wrapperAdapter;
    private HistoryListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchInput;
    private LinearLayout searchBar;
    private ImageView searchIcon;
    private RelativeLayout emptyView;
    /**
     * The next page to request. It is set to 1 after a successful refresh and increased only after
     * a successful response.
     */
    private int pageIndex = 1;
    /**
     * The name last taken from the search box on a refresh. Load-more requests reuse it, so
     * editing the box without confirming does not change the query for later pages.
     */
    private String searchName = "";
    /**
     * Set in onCreateView before initViews, so it is ready for the first request that initViews
     * starts at its end.
     */
    private CloudBizInfo bizInfo = null;

    public static HistoryPageFragment newInstance() {
        HistoryPageFragment fragment = new HistoryPageFragment();
        return fragment;
    }

    public static HistoryPageFragment newInstance(int type) {
        HistoryPageFragment fragment = new HistoryPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        bizInfo = CloudBizInfo.getInstance(getContext());
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        searchInput = (EditText) view.findViewById(R.id.et_search);
        searchBar = (LinearLayout) view.findViewById(R.id.ll_search);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);

        recyclerView = (LuRecyclerView) view.findViewById(R.id.rv_history);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_loadding);
        emptyView = (RelativeLayout) view.findViewById(R.id.prl_emtry);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HistoryListAdapter(getContext(), new LinkedList<SignHistory.RecordListBean>());
        // The list view gets the wrapper, not HistoryListAdapter itself, so data changes are
        // announced through wrapperAdapter.
        wrapperAdapter = new LuRecyclerViewAdapter(adapter);
        recyclerView.setFooterViewColor(R.color.text_tips_grey, R.color.text_tips_grey, R.color.white);
        recyclerView.setAdapter(wrapperAdapter);

        final TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        refreshLayout.setColorSchemeResources(R.color.toolbar_default_color);
        refreshLayout.setOnRefreshListener(this);

        // Load-more stays off until a response leaves at least one item; onAfter then turns it on
        // or off based on the item count.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchPage(false);
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the empty view and retries from page 1 with the current search text.
                emptyView.setVisibility(View.GONE);
                onRefresh();
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchIcon.setVisibility(View.VISIBLE);
                    searchBar.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search; returning true consumes it, while other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onRefresh();
                    return true;
                }
                return false;
            }
        });
        // Runs last because onRefresh and the response callbacks use refreshLayout, recyclerView
        // and adapter, which are all set above.
        onRefresh();
    }

    private void fetchPage(boolean isRefresh) {
        requestHistory(isRefresh);
    }

    private void requestHistory(final boolean isRefresh) {
        try {
            // Only a refresh reads the search box; load-more keeps the earlier name.
            if (isRefresh) {
                searchName = searchInput.getText().toString();
            }
            String name = searchName;
            if (name == null) {
                name = "";
            }

            // Page size is 8. A refresh always asks for page 1, while load-more asks for
            // pageIndex.
            EmpowerApi.requestSignHistory(getContext(), bizInfo.getRelBizNo(), name, isRefresh ? 1 : pageIndex, 8,
                    new RequestCallBack() {

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Enables load-more only when the list has rows, so an empty result
                            // cannot start paging.
                            if (adapter.getItemCount() == 0) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }

                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }

                            recyclerView.refreshComplete(0);

                            wrapperAdapter.notifyDataSetChanged();
                            onDataLoaded();
                        }

                        @Override
                        public void onTimeout(boolean retry, String tag) {
                            super.onTimeout(retry, tag);
                        }

                        @Override
                        public void onError(int tag, Call call, Exception e) {
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                            // getString needs an attached fragment, so the dialog is skipped once
                            // the fragment is detached.
                            if (isAdded()) {
                                showAlertDialog(getContext(), e.getMessage(), getString(R.string.button_ok));
                            }
                        }

                        @Override
                        public void onFail(int tag, String sContent) {
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                            if (isAdded()) {
                                showAlertDialog(getContext(), sContent, getString(R.string.button_ok));
                            }
                        }

                        @Override
                        public void onSuccess(ResponseContent responseContent) {
                            if (responseContent.isSuccess()) {
                                // The list is cleared only when a refresh response succeeds, so a
                                // failed refresh keeps the old rows on screen.
                                if (isRefresh) {
                                    adapter.clearItems();
                                    pageIndex = 1;
                                }
                                // The parsed page's record list is appended as is, and its size is
                                // what refreshComplete receives.
                                SignHistory sign = JsonUtils.getInstance().fromJson(responseContent.getContent(), SignHistory.class);
                                adapter.addItems(sign.getRecordList());
                                recyclerView.refreshComplete(sign.getRecordList().size());
                                wrapperAdapter.notifyDataSetChanged();

                                // Paging ends once the adapter holds exactly totalCount rows. With
                                // totalCount 20: a refresh gives 8 rows and pageIndex 2, page 2
                                // gives 16 rows and pageIndex 3, and page 3 adds 4 rows. The count
                                // then reaches 20, setNoMore(true) is called and pageIndex becomes
                                // 4.
                                if (sign.getTotalCount() == adapter.getItemCount()) {
                                    recyclerView.setNoMore(true);
                                } else {
                                    recyclerView.setNoMore(false);
                                }
                                // Raised only here, so a failed load-more asks for the same page
                                // again.
                                pageIndex += 1;
                            } else {
                                // Like onError and onFail, this branch shows the dialog only while
                                // the fragment is attached.
                                if (isAdded()) {
                                    showAlertDialog(getContext(), responseContent.getMessage(), getString(R.string.button_ok));
                                }
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlertDialog(getContext(), ex.getMessage(), getString(R.string.button_ok));
        }
    }

    @Override
    public void onRefresh() {
        // The refresh requests page 1, and the page index is reset once it succeeds, so it then
        // moves on to page 2.
        refreshLayout.setRefreshing(true);
        recyclerView.setRefreshing(true);
        fetchPage(true);
    }

    private void onDataLoaded() {
    }
}

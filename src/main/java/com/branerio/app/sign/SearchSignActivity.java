/*
 * Searches sign records by keyword and shows them in a paged list with pull-to-refresh and
 * load-more. A swipe, the keyboard's done action or the right-hand button resets pageCount to 1
 * and calls getList. getList reads the keyword only on page 1, replaces the list on page 1 and
 * appends rows on later pages. The load-more listener works out the next page from the rows the
 * adapter holds and the total the server last reported. Tapping a row opens SignDetailsActivity
 * for that record.
 */
package com.branerio.app.sign;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseActivity;
import com.branerio.app.view.DrawableEditText;
import com.branerio.sdk.facesign.RequestCallback;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.branerio.sdk.facesign.utils.JsonUtils;

public class SearchSignActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * 1-based page to request next; 1 means a new search whose result replaces the list.
     */
    private int pageCount = 1;
    private int pageSize = 10;
    /**
     * Total record count from the last successful response. It stays 0 until one arrives, and 0 is
     * below pageSize, so load-more ends at once.
     */
    private int total = 0;
    /**
     * Keyword of the current search, kept so later pages query the same text even if the box has
     * been edited since.
     */
    private String keyword = "";

    private SwipeRefreshLayout srlLoading;
    private TextView tvRight;
    private DrawableEditText etSearch;
    private RecyclerView recyclerView;
    private SearchSignListAdapter adapter;
    private RelativeLayout prlEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sign);

        initView();

        back();
    }

    @Override
    public void initView() {
        super.initView();

        tvRight = findViewById(R.id.tv_right);
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnDrawableRightListener(new DrawableEditText.DrawableRightListener() {
            @Override
            public void onDrawableClick() {
                // Clearing the box does not search again; the next refresh or done action searches
                // with the empty keyword.
                etSearch.setText("");
            }
        });
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed; other actions return false and keep the
                // field's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ClickUtils.hideKeyboard(SearchSignActivity.this);
                    onRefresh();
                    return true;
                }
                return false;
            }
        });

        prlEmpty = findViewById(R.id.prl_empty);
        // Hidden at start; onAfter shows it whenever the adapter still holds no rows.
        prlEmpty.setVisibility(View.GONE);

        srlLoading = findViewById(R.id.srl_loading);
        srlLoading.setColorSchemeResources(R.color.toolbar_default_color);
        srlLoading.setOnRefreshListener(this);

        tvRight.setOnClickListener(this);

        initRecyclerView();

        initRecyclerViewData(2);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void initRecyclerViewData(int status) {
        adapter = new SearchSignListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The lambda's adapter parameter shadows the field, so the field is reached through
            // this to read the clicked record.
            SignDetailsActivity.open(SearchSignActivity.this, this.adapter.getData().get(position));
        });
        // The first load starts as soon as the adapter is attached, before the load-more listener
        // is set.
        onRefresh();
        adapter.setOnLoadMoreListener(() -> {
            // Stops paging when the server has fewer records than one page or every record is
            // already shown. For example, a total of 8 ends at once, and 30 rows loaded of 30 also
            // ends.
            if (total < pageSize || adapter.getData().size() >= total) {
                adapter.loadMoreEnd();
            } else {
                // The next page follows from the rows held: with 20 rows and pageSize 10 this asks
                // for page 3.
                pageCount = adapter.getData().size() / pageSize + 1;
                getList(true);
            }
        }, recyclerView);
    }

    /**
     * 获取列表
     */
    private void getList(boolean isLoadingMore) {
        // Only a new search reads the box, so page 2 and later keep the keyword the list was built
        // from.
        if (pageCount == 1) {
            keyword = etSearch.getText().toString().trim();
        }
        ClickUtils.hideKeyboard(this);
        EmpowerApi.getSignList(mContext, 2, keyword, "", "", "", pageCount, pageSize, new RequestCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                // Shows the empty placeholder exactly when the adapter has no rows after the call.
                if (adapter.getData().size() == 0) {
                    prlEmpty.setVisibility(View.VISIBLE);
                } else {
                    prlEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBefore() {
                super.onBefore();

                // The swipe spinner is turned off in onBefore, not in onSuccess or onFail.
                if (srlLoading.isRefreshing()) {
                    srlLoading.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {
                    SignListBean bean = JsonUtils.getInstance().fromJson(responseContent.getContent(), SignListBean.class);
                    // total is updated before rows are added, so the next load-more check uses
                    // this response's count.
                    total = bean.getTotalCount();
                    adapter.loadMoreComplete();
                    // Page 1 replaces the list, so a new search keeps no rows from the previous
                    // keyword; later pages append.
                    if (pageCount == 1) {
                        adapter.setNewData(bean.getRecordList());
                    } else {
                        adapter.addData(bean.getRecordList());
                    }
                } else {
                    // A response marked unsuccessful is handled like onFail: load-more shows its
                    // failed state and the server message is toasted.
                    adapter.loadMoreFail();
                    showToast(responseContent.getMessage());
                }
            }

            @Override
            public void onFail(int error, String msg) {
                adapter.loadMoreFail();
                showToast(msg);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes getList re-read the keyword and replace the rows instead of
        // appending them.
        pageCount = 1;

        // Shows the spinner even when the refresh came from the keyboard rather than a swipe;
        // onBefore hides it again.
        srlLoading.setRefreshing(true);

        getList(true);
    }

    @Override
    public void onClick(View view) {
        // The right-hand text button restarts the search from page 1.
        if (view.getId() == R.id.tv_right) {
            pageCount = 1;
            getList(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        ClickUtils.hideKeyboard(this);
    }
}

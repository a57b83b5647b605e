/*
 * Lets the user search for people to grant authorization to, by name, phone number or job number
 * chosen in a spinner. A search starts from the keyboard's done action, the search icon or a
 * pull-down refresh. All three go through onRefresh, which resets to page 1 and replaces the list,
 * while scrolling to the end loads the next page and appends it. Each request sends only the field
 * matching searchType, asks for 12 records per page and feeds the results into AddEmpowerAdapter,
 * shown through a LuRecyclerViewAdapter wrapper. Tapping a record opens
 * AddEmpowerChooseTimeActivity for it.
 */
package com.branerio.app.empower;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseActivity;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 添加授权界面
 */

public class AddEmpowerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private EditText searchEdit; // 搜索
    private TextView selectedTypeText; // 已选普通文字框
    private ImageView searchIcon; // 搜索图标
    private AppCompatSpinner typeSpinner; // 搜索类型滚动选择框
    private TextView tipView; // 无相关人员时的提示信息
    private RelativeLayout infoLayout; // 相关人员大框
    private SwipeRefreshLayout refreshLayout; // 下拉刷新

    private LinearLayoutManager layoutManager;
    private LuRecyclerView listView;
    /**
     * Holds the records; wrapperAdapter wraps it for LuRecyclerView, so change notifications go to
     * the wrapper after the data changes.
     */
    private AddEmpowerAdapter adapter;
    private LuRecyclerViewAdapter wrapperAdapter;

    private List<String> options = new ArrayList<>();
    private ArrayAdapter<String> spinnerAdapter; // 下滑选择框
    /**
     * 0 name, 1 phone, 2 job number; set from the spinner label and read when a request is built.
     */
    private int searchType = 0;

    /**
     * Only one of the three queries is non-empty at a time, the one selected by searchType.
     */
    private String nameQuery; // 查询的名字
    private String phoneQuery; // 查询的手机号
    private String jobNumberQuery; // 查询的工号

    /**
     * Next page to request: 1 after every successful refresh, advanced by one after each successful page that
     * returned records.
     */
    private int page = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddEmpowerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_empower);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        initToolbar();

        selectedTypeText = (TextView) findViewById(R.id.tv_add_nametext);

        searchEdit = (EditText) findViewById(R.id.et_search_text);

        searchIcon = (ImageView) findViewById(R.id.iv_add_search);

        typeSpinner = (AppCompatSpinner) findViewById(R.id.spinner);

        initSpinner();

        tipView = (TextView) findViewById(R.id.tv_add_tip);

        infoLayout = (RelativeLayout) findViewById(R.id.rl_add_info);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_loadding);

        listView = (LuRecyclerView) findViewById(R.id.rv_new_empowerlist);

        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // Starts empty; records arrive only through requestEmpowerList.
        adapter = new AddEmpowerAdapter(this, new LinkedList<AddEmpowerInfo.EmpowerRecord>());

        wrapperAdapter = new LuRecyclerViewAdapter(adapter);

        listView.setFooterViewColor(R.color.text_tips_grey, R.color.text_tips_grey, R.color.white);
        listView.setAdapter(wrapperAdapter);

        refreshLayout.setColorSchemeResources(R.color.toolbar_default_color);
        refreshLayout.setOnRefreshListener(this);

        // Load-more stays off until a request ends with at least one item in the adapter, so
        // scrolling an empty list never asks for a page.
        listView.setLoadMoreEnabled(false);
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With an empty search box no page is requested; otherwise the next page is
                // appended instead of replacing the list.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    loadData(false);
                }
            }
        });

        adapter.setEmpowerItemListener(new AddEmpowerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AddEmpowerInfo.EmpowerRecord record) {
                // The tapped record is handed to the time-selection screen.
                AddEmpowerChooseTimeActivity.launch(AddEmpowerActivity.this, record);
            }
        });

        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action triggers a search and is consumed by returning true; other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    onRefresh();
                    return true;
                }
                return false;
            }

        });
        // The icon runs the same search path as the keyboard and the pull-down.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        // Watches the text only to switch the icon's look.
        initSearchWatcher();
    }

    private void initSpinner() {
        // The labels double as keys: a selection is matched on these exact strings, so renaming
        // one here has to be done in the listener too.
        options.add("姓名");
        options.add("手机号");
        options.add("工号");

        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner.setAdapter(spinnerAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedTypeText.setText(spinnerAdapter.getItem(position));

                // Selection, touch and focus all force the spinner visible again.
                parent.setVisibility(View.VISIBLE);

                // Changing type clears the box, so text typed for one field is never sent as
                // another; the hint shows what the selected field expects.
                if ("姓名".equals(spinnerAdapter.getItem(position))) {
                    searchEdit.setHint(R.string.text_name_hint);
                    searchEdit.setText("");
                    searchType = 0;
                } else if ("手机号".equals(spinnerAdapter.getItem(position))) {
                    searchEdit.setHint(R.string.text_phone_hint);
                    searchEdit.setText("");
                    searchType = 1;
                } else if ("工号".equals(spinnerAdapter.getItem(position))) {
                    searchEdit.setHint(R.string.text_job_number_hint);
                    searchEdit.setText("");
                    searchType = 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        typeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setVisibility(View.VISIBLE);
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        typeSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Thin wrapper; true means replace the list from page 1, false means append the next page.
     */
    private void loadData(boolean isRefreshOperate) {
        requestEmpowerList(isRefreshOperate);
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty box shows the active search icon, an empty one the inactive icon.
                if (!TextUtils.isEmpty(s)) {
                    searchIcon.setBackground(getResources().getDrawable(R.drawable.icon_empower_search));
                } else {
                    searchIcon.setBackground(getResources().getDrawable(R.drawable.icon_empower_unsearch));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void requestEmpowerList(final boolean isResetPage) {
        try {
            // On refresh, copies the box into the field matching searchType and blanks the other two.
            if (!isResetPage) {
                // Load-more keeps the queries of the last refresh.
            } else if (searchType == 0) {
                nameQuery = searchEdit.getText().toString();
                phoneQuery = "";
                jobNumberQuery = "";
            } else if (searchType == 1) {
                nameQuery = "";
                phoneQuery = searchEdit.getText().toString();
                jobNumberQuery = "";
            } else if (searchType == 2) {
                nameQuery = "";
                phoneQuery = "";
                jobNumberQuery = searchEdit.getText().toString();
            }

            // Page size is fixed at 12, and page is read at send time.
            EmpowerApi.queryEmpowerList(this, nameQuery, phoneQuery, jobNumberQuery
                    , isResetPage ? 1 : page, 12, new RequestCallBack() {
                        @Override
                        public void onTimeout(boolean isTimeout, String message) {
                            super.onTimeout(isTimeout, message);
                        }

                        @Override
                        public void onSuccess(ResponseContent content) {
                            if (content.isSuccess()) {
                                // The old list is cleared only after a successful response, so a
                                // failed refresh keeps the previous results on screen.
                                if (isResetPage) {
                                    adapter.clearItems();
                                    page = 1;
                                }
                                Log.d("empower_debug", "---queryEmpowerInfo= " + content.getContent());
                                // The content string is parsed with Gson into AddEmpowerInfo.
                                AddEmpowerInfo info = JsonUtils.getInstance().fromJson(content.getContent(), AddEmpowerInfo.class);
                                // A null or empty record list shows the no-results tip, hides the
                                // list area and does not advance page.
                                if (info.getRecordList() == null || info.getRecordList().size() == 0) {
                                    tipView.setVisibility(View.VISIBLE);
                                    tipView.setText("抱歉没有找到相关记录，请换个词或者搜索条件试试");
                                    infoLayout.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    infoLayout.setVisibility(View.VISIBLE);
                                    adapter.addItems(info.getRecordList());
                                    // refreshComplete receives the number of records added by this
                                    // page.
                                    listView.refreshComplete(info.getRecordList().size());

                                    wrapperAdapter.notifyDataSetChanged();

                                    // Paging ends when the adapter's item count reaches
                                    // totalCount: with a total of 30, pages of 12, 12 and 6 bring
                                    // the count to 12, 24 and 30, and no-more is set only after
                                    // the third, with page then at 4.
                                    if (info.getTotalCount() == adapter.getItemCount()) {
                                        listView.setNoMore(true);
                                    } else {
                                        listView.setNoMore(false);
                                    }
                                    page++;
                                }
                            } else {
                                // A response that is not a success shows the server message and
                                // ends the list's refresh state with zero new items.
                                showAlertDialog(AddEmpowerActivity.this, content.getMessage(),
                                        getString(R.string.button_ok));

                                listView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorCode, Call call, Exception e) {
                            // Network errors and failures only end the refresh state; the list and
                            // page stay as they were.
                            listView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(int errorCode, String message) {
                            listView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // In onAfter, load-more is enabled only when the adapter holds items,
                            // the swipe indicator is stopped, and the list's refresh state is
                            // ended.
                            if (adapter.getItemCount() == 0) {
                                listView.setLoadMoreEnabled(false);
                            } else {
                                listView.setLoadMoreEnabled(true);
                            }
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }

                            listView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    }
            );
        } catch (Exception e) {
            // Any exception while building or sending the request is printed, and its message is
            // shown in an alert.
            e.printStackTrace();
            showAlertDialog(AddEmpowerActivity.this, e.getMessage(),
                    getString(R.string.button_ok));
        }
    }

    @Override
    public void onRefresh() {
        // An empty search box makes refresh do nothing, so no request goes out with blank queries.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            // The request asks for the first page and page resets once it succeeds, so the
            // replacement list starts from the first page; both indicators show until onAfter
            // clears them.
            refreshLayout.setRefreshing(true);
            listView.setRefreshing(true);
            loadData(true);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }
}

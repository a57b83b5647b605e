/*
 * Lists authorization records in two tabs, granted (tab 0) and received (tab 1), in pages of 50
 * with pull-to-refresh and load-more. tabIndex picks one of two parallel loaders, and page holds
 * the next page to request; both loaders share one adapter. onResume, the tab buttons and the
 * swipe gesture all go through onRefresh, and load-more goes through loadList(false). onSuccess
 * drops replies that arrive after the fragment is detached or the tab has changed. Tapping a row
 * opens EmpowerDetailActivity with the current tab.
 */
package com.branerio.app.empower;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseFragment;
import com.branerio.app.main.ShowAuthorizationEvent;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;

import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmpowerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 0 for the granted list, 1 for the received list; loadList ignores any other value. It is
     * also passed to the detail screen, which shows its action buttons only for 0.
     */
    private int tabIndex = 0;

    private Button myEmpowerButton;
    private Button beEmpowerButton;
    private LuRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the records of whichever tab is active; both loaders add to it and clear it.
     */
    private EmpowerListAdapter adapter;
    /**
     * Wraps adapter for LuRecyclerView; it is the adapter that gets notified after every change.
     */
    private LuRecyclerViewAdapter wrapperAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request; reset to 1 after a successful refresh and advanced only after a
     * non-empty successful page.
     */
    private int page = 1;

    /**
     * Supplies the relBizNo sent with both list requests; it is set in onCreateView before
     * initViews.
     */
    private CloudBizInfo bizInfo;
    private RelativeLayout emptyLayout;
    private ImageView signImage;

    public static EmpowerFragment newInstance() {
        return new EmpowerFragment();
    }

    /**
     * Lets other screens switch the tab through EventBus; 1 selects the received tab, anything
     * else the granted tab. It does not reload the list itself; its priority runs it before the
     * page switch in MainActivity and AuthorizationHomeFragment, whose reload then uses this tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1) public void onMessage(ShowAuthorizationEvent event) {
        if (event.getTabIndex() == 1) {
            selectBeTab();
        } else {
            selectMyTab();
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 用EnentBus提示发出的消息
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empower, container, false);
        bizInfo = CloudBizInfo.getInstance(getContext());
        initViews(view);
        return view;
    }

    /**
     * Reloads page 1 of the current tab each time the fragment comes back to the foreground, for
     * example after returning from the detail or add screens.
     */
    @Override public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * Only sets tabIndex and the button styles (pressed background and white text mark the active
     * tab); callers start the reload themselves.
     */
    private void selectMyTab() {
        tabIndex = 0;
        myEmpowerButton.setBackground(getResources().getDrawable(R.drawable.empower_btn_press_left));
        myEmpowerButton.setTextColor(getResources().getColor(R.color.white));
        beEmpowerButton.setBackground(getResources().getDrawable(R.drawable.empower_btn_normal_right));
        beEmpowerButton.setTextColor(getResources().getColor(R.color.color_E83535));
    }

    private void selectBeTab() {
        tabIndex = 1;
        myEmpowerButton.setBackground(getResources().getDrawable(R.drawable.empower_btn_normal_left));
        myEmpowerButton.setTextColor(getResources().getColor(R.color.color_E83535));
        beEmpowerButton.setBackground(getResources().getDrawable(R.drawable.empower_btn_press_right));
        beEmpowerButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void initViews(View rootView) {
        myEmpowerButton = rootView.findViewById(R.id.bt_my_empower);
        beEmpowerButton = rootView.findViewById(R.id.bt_be_empower);
        // Each tab button sets tabIndex first and then refreshes, so loadList picks the loader of
        // the new tab.
        myEmpowerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectMyTab();
                onRefresh();
            }
        });
        beEmpowerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectBeTab();
                onRefresh();
            }
        });

        recyclerView = rootView.findViewById(R.id.rv_empowerlist);
        refreshLayout = rootView.findViewById(R.id.srl_loadding);
        emptyLayout = rootView.findViewById(R.id.prl_emtry);
        signImage = rootView.findViewById(R.id.iv_qianshu);

        // Opens the screen for adding a new authorization.
        signImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AddEmpowerActivity.start(getContext());
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new EmpowerListAdapter(getContext(), new LinkedList<EmpowerListData.EmpowerRecord>());
        wrapperAdapter = new LuRecyclerViewAdapter(adapter);
        recyclerView.setFooterViewColor(R.color.text_tips_grey, R.color.text_tips_grey, R.color.white);
        recyclerView.setAdapter(wrapperAdapter);

        refreshLayout.setColorSchemeResources(R.color.toolbar_default_color);
        refreshLayout.setOnRefreshListener(this);

        // Load-more stays off until a request finishes with items in the adapter; onAfter turns it
        // on or off.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore() {
                loadList(false);
            }
        });
        // Passes the current tab so the detail screen knows whether to offer its freeze and cancel
        // buttons.
        adapter.setEmpowerItemListener(new EmpowerListAdapter.OnEmpowerItemListener() {
            @Override public void onItemClick(View view, int position, EmpowerListData.EmpowerRecord bean) {
                EmpowerDetailActivity.start(getContext(), bean, tabIndex);
            }
        });
    }

    /**
     * isRefresh true asks for page 1, and false asks for the stored page.
     */
    private void loadList(boolean isRefresh) {
        if (tabIndex == 0) {
            loadMyEmpowers(isRefresh);
        } else if (tabIndex == 1) {
            loadBeEmpowers(isRefresh);
        }
    }

    /**
     * Page size is fixed at 50. A refresh requests page 1 even though page itself is reset only
     * once the response succeeds.
     */
    private void loadMyEmpowers(final boolean isRefresh) {
        try {
            EmpowerApi.getMyEmpowerList(getContext(), bizInfo.getRelBizNo(), isRefresh ? 1 : page, 50, new RequestCallBack() {
                // Enables load-more only while the adapter holds items, stops the swipe spinner
                // and the list's refresh state, and redraws through the wrapper.
                @Override public void onAfter() {
                    super.onAfter();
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
                }

                @Override public void onTimeout(boolean isTimeOut, String message) {
                    super.onTimeout(isTimeOut, message);
                }

                @Override public void onError(int errCode, Call call, Exception e) {
                    recyclerView.refreshComplete(0);
                    wrapperAdapter.notifyDataSetChanged();
                    if (isAdded())
                        showAlertDialog(getContext(), e.getMessage(), getString(R.string.button_ok));
                }

                @Override public void onFail(int failCode, String msg) {
                    recyclerView.refreshComplete(0);
                    wrapperAdapter.notifyDataSetChanged();
                    if (isAdded())
                        showAlertDialog(getContext(), msg, getString(R.string.button_ok));
                }

                @Override public void onSuccess(ResponseContent responseContent) {
                    // Drops the reply once the fragment is detached or the user has switched to
                    // the received tab, so a late reply cannot fill the other tab's list.
                    if (!isAdded() || tabIndex != 0)
                        return;
                    if (responseContent.isSuccess()) {
                        // Clearing only here, after a successful reply, keeps the old rows on
                        // screen while the refresh is in flight and when it fails.
                        if (isRefresh) {
                            adapter.clearItems();
                            page = 1;
                        }

                        EmpowerListData data = JsonUtils.getInstance().fromJson(responseContent.getContent(), EmpowerListData.class);
                        // An empty page shows the empty layout, resets the button label without a
                        // count, and returns before page is advanced or the no-more flag is set.
                        if (data.getRecordList() == null || data.getRecordList().size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            myEmpowerButton.setText(getResources().getString(R.string.text_my_empower));
                            return;
                        }

                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The count in brackets is the size of the page just received, not
                        // totalCount; a full page shows "(50)".
                        myEmpowerButton.setText(getResources().getString(R.string.text_my_empower) + "(" +
                                data.getRecordList().size() + ")");

                        adapter.addItems(data.getRecordList());
                        adapter.setMode(0);
                        recyclerView.refreshComplete(data.getRecordList().size());
                        wrapperAdapter.notifyDataSetChanged();
                        // No-more is set once the adapter holds totalCount rows. With totalCount
                        // 120 and pages of 50, the adapter holds 50, then 100 (more remain), then
                        // 120 after page 3, where load-more stops.
                        if (data.getTotalCount() == adapter.getItemCount()) {
                            recyclerView.setNoMore(true);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                        // Advanced only here, so a failed or empty reply leaves the same page to
                        // be requested next time.
                        page++;
                    } else {
                        // When the server refuses, its message is shown and the list keeps its
                        // rows, because clearItems was not reached.
                        showAlertDialog(getContext(), responseContent.getMessage(), getString(R.string.button_ok));
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }

            });
        } catch (Exception e) {
            // Reached when building the request throws; the alert shows the exception's message.
            e.printStackTrace();
            showAlertDialog(getContext(), e.getMessage(), getString(R.string.button_ok));
        }
    }

    /**
     * Same flow as loadMyEmpowers for the received list: it checks for tab 1, sets adapter mode 1
     * and updates the beEmpowerButton label.
     */
    private void loadBeEmpowers(final boolean isRefresh) {
        try {
            EmpowerApi.getBeEmpowerList(getContext(), bizInfo.getRelBizNo(), isRefresh ? 1 : page, 50, new RequestCallBack() {
                @Override public void onAfter() {
                    super.onAfter();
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
                }

                @Override public void onTimeout(boolean isTimeOut, String message) {
                    super.onTimeout(isTimeOut, message);
                }

                @Override public void onError(int errCode, Call call, Exception e) {
                    recyclerView.refreshComplete(0);
                    wrapperAdapter.notifyDataSetChanged();
                    if (isAdded())
                        showAlertDialog(getContext(), e.getMessage(), getString(R.string.button_ok));
                }

                @Override public void onFail(int failCode, String msg) {
                    recyclerView.refreshComplete(0);
                    wrapperAdapter.notifyDataSetChanged();
                    if (isAdded())
                        showAlertDialog(getContext(), msg, getString(R.string.button_ok));
                }

                @Override public void onSuccess(ResponseContent responseContent) {
                    // Drops the reply once detached or after switching back to the granted tab.
                    if (!isAdded() || tabIndex != 1)
                        return;
                    if (responseContent.isSuccess()) {
                        if (isRefresh) {
                            adapter.clearItems();
                            page = 1;
                        }

                        EmpowerListData data = JsonUtils.getInstance().fromJson(responseContent.getContent(), EmpowerListData.class);
                        if (data.getRecordList() == null || data.getRecordList().size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            beEmpowerButton.setText(getResources().getString(R.string.text_be_empower));
                            return;
                        }

                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        beEmpowerButton.setText(getResources().getString(R.string.text_be_empower) + "(" +
                                data.getRecordList().size() + ")");

                        adapter.addItems(data.getRecordList());
                        // Sets the shared adapter to mode 1, where the granted loader sets 0.
                        adapter.setMode(1);
                        recyclerView.refreshComplete(data.getRecordList().size());
                        wrapperAdapter.notifyDataSetChanged();
                        // Same stop rule as the granted list: no-more once the adapter holds
                        // totalCount rows.
                        if (data.getTotalCount() == adapter.getItemCount()) {
                            recyclerView.setNoMore(true);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                        // Advanced only after a non-empty successful page, as in the granted list.
                        page++;
                    } else {
                        showAlertDialog(getContext(), responseContent.getMessage(), getString(R.string.button_ok));
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showAlertDialog(getContext(), e.getMessage(), getString(R.string.button_ok));
        }
    }

    /**
     * Shows both spinners; loadList(true) asks for page 1 and, once it succeeds, clears the
     * adapter and restarts paging.
     */
    @Override public void onRefresh() {
        refreshLayout.setRefreshing(true);
        recyclerView.setRefreshing(true);
        loadList(true);
    }
}

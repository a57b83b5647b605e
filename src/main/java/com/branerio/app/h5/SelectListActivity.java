/*
 * Lists channels from a paged remote query, grouped by channel-type tabs and filtered by a search
 * box, and opens the chosen channel's H5 login page. Each resume first loads the channel types;
 * selecting a tab then loads page 1 of the channel query, and if the types fail, page 1 loads
 * directly. Pull-to-refresh, the keyboard search action and tab changes restart at page 1, while
 * the adapter's load-more hook asks for the next page. The fields currentPage, totalPages and
 * searchName are shared between these paths and the query callbacks.
 */
package com.branerio.app.h5;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.bean.ChannelTypeBean;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.app.utils.PermissionHelper;
import com.branerio.sdk.facesign.FailureOnlyCallBack;
import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.ChannelModel;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.api.ChannelApi;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SelectListActivity extends BaseActivity {


    /**
     * Replaced on each successful type load; its index order matches the tab order, which
     * currentChannelTypeCode relies on.
     */
    List<ChannelTypeBean> channelTypes = new ArrayList<>();
    TabLayout tabLayout;
    AppCompatEditText searchEditText;
    RecyclerView recyclerView;
    UnitAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Last page loaded, as reported by the server; loadMore increments it before requesting, and
     * failures roll it back.
     */
    int currentPage;
    /**
     * Page count reported by the server; it stays 0 until a query succeeds, so loadMore ends at
     * once before that.
     */
    int totalPages;
    int selectedTabPosition = 0;
    /**
     * Captured only when page 1 is requested, so later pages keep the same filter even if the box
     * is edited in between.
     */
    String searchName = "";


    /**
     * A channel is rejected with a toast if its H5 mode flag is not 1, or if its gateway URL or
     * secret is empty. Otherwise newlines are stripped from the stored secret, which is decrypted
     * as Base64 AES/ECB with the SDK's app secret as key. The gateway and credentials are saved
     * before the SDK is initialised with them.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ClickUtils.hideKeyboard(SelectListActivity.this);
        ChannelModel item = this.adapter.getItem(position);
        if (item.getH5ModeEnabled() != 1){
            Toast.makeText(context, "当前渠道不可用!", Toast.LENGTH_SHORT).show();
            return;
        }
        String gatewayUrl = item.getGatewayUrl();
        if (TextUtils.isEmpty(gatewayUrl)){
            Toast.makeText(context, "渠道gateway地址为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        String chanelAppId = item.getAppId();
        String channelSecretKey = item.getChannelSecret();
        if(!TextUtils.isEmpty(channelSecretKey)){
            String replace = channelSecretKey.replaceAll("\\n", "");
            channelSecretKey = replace;
        } else {
            Toast.makeText(context, "渠道密钥为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        byte[] bytes = EncryptUtils.decryptBase64AES(channelSecretKey.getBytes(), SdkConfig.APP_SECRET.getBytes()
                , "AES/ECB/PKCS5Padding", null);

        // A null decryption result is turned into a zero-length array, so the String constructor
        // does not throw.
        String secret = new String(bytes == null ? new byte[0] : bytes);
        /***保存配置**/
        PreferencesHelper.saveUrl(App.getContext(),gatewayUrl);
        SdkManager.setSelfSite(App.getContext(),gatewayUrl);
        String appId = chanelAppId;
        PreferencesHelper.saveAppIdAndSecret(App.getContext(), appId, secret);
        SdkManager.init2(getApplication(), appId, secret);

        /***保存h5链接**/
        String h5LoginUrl = item.getH5Url();
        String channelName = item.getChannelName();
        String url = "https://www.company.example/";
        // Parameters are appended as plain text; e.g. H5 URL "h", app id "a" and name "n" give
        // "h?appId=a&channelName=n&url=" followed by the fixed address.
        h5LoginUrl = h5LoginUrl + "?appId=" + item.getAppId() + "&channelName=" + channelName
                + "&url="+url;
        // The login URL and the selected app id are saved before the H5 screen starts.
        H5DataStore.saveH5LoginUrl(h5LoginUrl);
        H5DataStore.saveChannelSelected(item.getAppId());
        MainH5Activity.startWithUrl(context, h5LoginUrl);

        //选中后清空搜索框
        searchEditText.setText("");

    }

    /**
     * Called by the adapter near the end of the list; e.g. with currentPage 2 and totalPages 2, 3
     * > 2 ends loading, while with totalPages 3 page 3 is requested.
     */
    private void loadMore() {
        if (currentPage + 1 > totalPages) {
            adapter.loadMoreEnd();
        } else {
            adapter.setEnableLoadMore(true);
            currentPage++;
            loadChannels(currentPage);
        }
    }

    private void refresh() {
        loadChannels(1);
    }

    private void onScanClick(View view) {
        requestCameraAndScan();
    }

    /**
     * A page-1 request is skipped when ClickUtils.isFastClick(100L) reports a fast repeat, and it
     * captures the current search text; later pages reuse searchName. Each request asks for 20
     * items with the selected tab's type code.
     */
    private void loadChannels(int page) {
        if (page==1) {
            boolean atObtainFast = ClickUtils.isFastClick(100L);
            if (atObtainFast) {
                return;
            }
        }
        if (page == 1) {
            searchName = searchEditText.getText().toString();
        }
        String name = searchName;
        String code = currentChannelTypeCode();
        ChannelApi.queryChannels(context, name, code, page, 20, new FailureOnlyCallBack() {

            @Override
            public void onAfter() {
                super.onAfter();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onBefore() {
                super.onBefore();
                if (currentPage == 1) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                // Undoes loadMore's increment, so the next load-more attempt asks for the same
                // page again.
                if (page > 1) {
                    currentPage = page - 1;
                }
                adapter.loadMoreFail();
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseContent content) throws JSONException {
                if (content.isSuccess()) {
                    String jsonContent = content.getContent();
                    JSONObject jsonObject = JSON.parseObject(jsonContent);
                    String listJson = jsonObject.getString("records");
                    // The server's page fields overwrite the local counters, so currentPage
                    // follows what the server returned rather than what was requested.
                    currentPage = jsonObject.getIntValue("current");
                    totalPages = jsonObject.getIntValue("pages");
                    // The records array is parsed on its own into channel models; page 1 replaces
                    // the list and later pages append to it.
                    List<ChannelModel> list = JSON.parseObject(listJson, new TypeToken<List<ChannelModel>>() {
                    }.getType());
                    if (currentPage == 1) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    adapter.loadMoreComplete();
                } else {
                    // A non-success reply empties the list for page 1, or rolls back the page
                    // counter for later pages.
                    if (page == 1) {
                        adapter.setNewData(new ArrayList<>());
                    } else {
                        currentPage = page - 1;
                    }
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Rebuilds the tabs from the types and picks the last entry whose isDefault is 1, or index 0
     * if there is none; e.g. flags 0,1,1 select index 2. The selection is posted, so it runs on a
     * later pass of the UI thread's message queue.
     */
    private void setupTabs(List<ChannelTypeBean> typeBeans) {
        tabLayout.removeAllTabs();
        int selected = 0;
        for (int i = 0; i < typeBeans.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(typeBeans.get(i).getChannelTypeName());
            tabLayout.addTab(tab);
            if (typeBeans.get(i).getIsDefault() == 1) {
                selected = i;
            }
        }

        int finalSelected = selected;
        tabLayout.post(() -> selectTab(finalSelected));
    }

    /**
     * Called from onResume. On failure or a non-success reply the tab bar is hidden and page 1 is
     * loaded directly, because no tab selection will start it.
     */
    private void loadChannelTypes() {
        ChannelApi.getChannelTypes(context, new FailureOnlyCallBack() {
            @Override
            public void onFail(int errorCode, String errMsg) {
                tabLayout.setVisibility(View.GONE);
                loadChannels(1);
            }

            @Override
            public void onSuccess(ResponseContent content) throws JSONException {
                if (content.isSuccess()) {
                    tabLayout.setVisibility(View.VISIBLE);
                    List<ChannelTypeBean> types = JSON.parseObject(content.getContent(), new TypeReference<List<ChannelTypeBean>>() {
                    }.getType());
                    // Stored before setupTabs, so the selection callback can map the tab index to
                    // a type code.
                    channelTypes = types;
                    setupTabs(types);
                } else {
                    tabLayout.setVisibility(View.GONE);
                    loadChannels(1);
                }
            }
        });
    }

    /**
     * Maps the selected tab index to its type code, or returns "" when no types are loaded or the
     * index is past the end of the list.
     */
    private String currentChannelTypeCode() {
        if (channelTypes == null || channelTypes.size() == 0) {
            return "";
        }
        int position = tabLayout.getSelectedTabPosition();
        if (channelTypes.size() > position) {
            String channelTypeCode = channelTypes.get(position).getChannelTypeCode();
            return channelTypeCode;
        } else {
            return "";
        }
    }

    /**
     * Only a change of selection reloads the list; reselecting the same tab does nothing.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectedTabPosition = tabLayout.getSelectedTabPosition();
            loadChannels(1);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Positions that have no tab are ignored, such as 0 when the type list is empty.
     */
    private void selectTab(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Only the keyboard's search action is consumed, starting a fresh page-1 query; other actions
     * return false and keep their default handling.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ClickUtils.hideKeyboard(this);
            loadChannels(1);
            return true;
        }
        return false;
    }

    /**
     * 申请权限
     */
    public void requestCameraAndScan() {
        // Asks for camera permission; once it is granted the scanner opens with type 1, otherwise
        // a dialog offers to open the app's system settings.
        PermissionHelper.permission("CAMERA")
                .callback(new PermissionHelper.PermissionListener() {

                    @Override
                    public void onGranted() {
                        CaptureActivity.startCaptureForType(context, 1);
                    }

                    @Override
                    public void onDenied() {
                        showConfirmDialog(context, "温馨提示", getString(R.string.tip_camera_permisson) + ",去设置?", getString(R.string.cancel)
                                , getString(R.string.sure), new SimpleCallbackAdapter() {
                            @Override
                            public void onConfirm() {
                                //跳转至系统设置页，用户去设置权限
                                ActivityUtils.openAppSettings(context);
                            }
                        });
                    }
                }).request();
    }

    /**
     * Only wires views, adapter and listeners; no data is requested here, because onResume starts
     * the type and channel queries.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        tabLayout = (TabLayout) findViewById(R.id.tl_type);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
        searchEditText = (AppCompatEditText) findViewById(R.id.et_search);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_layout);
        refreshLayout.setColorSchemeResources(R.color.toolbar_default_color);
        //设置搜索框前的icon
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_search_unit);
        // Compound drawables need explicit bounds to show; here the icon is 20 dp square.
        drawable.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
        searchEditText.setCompoundDrawables(drawable, null, null, null);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//修改键盘右下角图标内容
        searchEditText.setOnEditorActionListener(this::onEditorAction);
        adapter = new UnitAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(this::onItemClick);
        View emptyView = View.inflate(context, R.layout.empty_view, null);
        adapter.setEmptyView(emptyView);
        // An initial empty list lets the empty view show before the first query returns.
        adapter.setNewData(new ArrayList<>());
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        refreshLayout.setOnRefreshListener(this::refresh);
        //扫描
        findViewById(R.id.ll_scan).setOnClickListener(this::onScanClick);
        PermissionHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Back opens the home screen through a HOME intent, and the default back handling still runs
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent();
            home.setAction("android.intent.action.MAIN");
            home.addCategory("android.intent.category.HOME");
            startActivity(home);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Types and channels reload on every resume, including on return from the H5 or scanner
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadChannelTypes();
    }
}

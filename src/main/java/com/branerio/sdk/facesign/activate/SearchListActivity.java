/*
 * Lets the user pick the facesign site, either from a list fetched from the server or by scanning
 * a QR code, then saves that site and its credentials and moves on to worker ID input. onCreate
 * starts the list request and installs an empty adapter. A successful response goes through
 * onHospitalListLoaded to the handler, which swaps in a filled adapter whose row clicks fetch that
 * site's config by uuid. A text watcher filters whichever adapter is current by name. The list
 * path and the QR path both end in applyHospitalConfig.
 */
package com.branerio.sdk.facesign.activate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.HospitalListListener;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.HospitalConfigData;
import com.branerio.sdk.facesign.model.HospitalListData;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.qs.QSManager;
import com.branerio.sdk.qs.QrcodeScanListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 医院检索界面
 */
public class SearchListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Unfiltered list last received from the server. Before each filter, the search watcher
     * refills the adapter from this list, so it must never hold filtered rows.
     */
    private List<HospitalListData> hospitalList;
    private RecyclerView recyclerView;
    private SearchListAdapter adapter;
    private EditText searchEditText;
    private ImageView backButton, clearButton, scanButton;
    /**
     * emptyView is shown when the received list is null or a filter matches nothing.
     * networkErrorView is shown only when the list request times out.
     */
    private View emptyView, networkErrorView;

    // 用于接收加载完成的医院列表
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                hospitalList = (List<HospitalListData>) msg.obj;
                if (hospitalList != null) {
                    // A new adapter replaces the empty one from onCreate. Its listener receives
                    // each filter result and shows the empty view when the result has no rows, for
                    // example when a query matches no name.
                    adapter = new SearchListAdapter(SearchListActivity.this, hospitalList, new HospitalListListener() {
                        @Override
                        public void onHospitalList(List<HospitalListData> mData) {
                            if (mData == null || mData.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Tapping a row saves its uuid before loading that site's config. The QR path
                    // clears the uuid instead, so a saved uuid means the site was picked from this
                    // list.
                    adapter.setSearchItemListener(new SearchListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion, HospitalListData data) {
                            Log.d("facesign_debug", "---onItemClick= " + data.toString());
                            PreferencesHelper.saveUuid(context, data.getUuid());
                            loadHospitalConfig(data.getUuid());
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 查询所有可用的医院列表
     */
    private void loadHospitalList() {
        try {
            // Requests every site config. Results reach the screen only through
            // onHospitalListLoaded. A timeout shows the network error view; every other failure is
            // shown in a message dialog.
            SignRequests.queryHospConfigAll(context, new RequestCallBack() {

                @Override
                public void onAfter() {
                    super.onAfter();
                }

                @Override
                public void onError(int requestCode, Call call, Exception e) {
                    if (CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() == requestCode) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    } else
                        showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int code, String msg) {
                    showMessage(context, msg, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        Log.d("facesign_debug", "---queryHospConfigAll= " + content.getContent());
                        // The content is a JSON object whose "recordList" field holds the array of
                        // sites. That field is read back as a string and parsed into
                        // HospitalListData items.
                        String resultData = JSON.parseObject(content.getContent()).getString("recordList");
                        List<HospitalListData> hospitalListData = JsonUtils.getInstance().parseList(resultData, HospitalListData.class);
                        onHospitalListLoaded(hospitalListData);
                    } else {
                        showMessage(context, content.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    super.onTimeout(needRetry, message);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request end in the same dialog as
            // server errors.
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    /**
     * 点击某一个医院，获取对应的医院ID，加载对应的医院的配置参数
     */
    private void loadHospitalConfig(String uuid) {
        try {
            // Fetches one site's config. On success, its url, channel code and channel secret are
            // passed to applyHospitalConfig as the site, app ID and app secret.
            SignRequests.queryHospConfigByUuid(context, uuid, new RequestCallBack() {

                @Override
                public void onAfter() {
                    super.onAfter();
                }

                @Override
                public void onError(int requestCode, Call call, Exception e) {
                    showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int code, String msg) {
                    showMessage(context, msg, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        HospitalConfigData hospitalConfigData = JsonUtils.getInstance().parseObject(content.getContent(), HospitalConfigData.class);
                        Log.d("facesign_debug", "---SearchListActivity gethospConfigByUuid= " + hospitalConfigData.toString());
                        // applyHospitalConfig saves these values and may close this screen.
                        applyHospitalConfig(hospitalConfigData.getUrl(), hospitalConfigData.getChannelCode(), hospitalConfigData.getChannelSecret());
                    } else {
                        showMessage(context, content.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    super.onTimeout(needRetry, message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    /**
     * 加载列表
     */
    public void onHospitalListLoaded(List<HospitalListData> mData) {
        // Only a non-empty list is posted and hides the loading indicator. An empty list leaves
        // the screen as it was.
        if (mData.size() != 0) {
            // Message.obtain takes a message from the shared pool instead of allocating one. what
            // must be 10 to match the check in the handler.
            Message message = Message.obtain();
            message.what = 10;
            message.obj = mData;
            handler.sendMessage(message);
            hideLoading();
        }
    }

    /**
     * 打开医院检索界面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchListActivity.class);
        // setClass names the same class the constructor already set, so the intent opens
        // SearchListActivity either way.
        intent.setClass(context, SearchListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_hospital_list);

        loadHospitalList();

        emptyView = findViewById(ResourceIds.IdRes.hospital_list_rl_emtry);
        networkErrorView = findViewById(ResourceIds.IdRes.hospital_list_rl_network);
        backButton = (ImageView) findViewById(ResourceIds.IdRes.iv_back);
        clearButton = (ImageView) findViewById(ResourceIds.IdRes.iv_delect);
        scanButton = (ImageView) findViewById(ResourceIds.IdRes.iv_saoma);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        searchEditText = (EditText) findViewById(ResourceIds.IdRes.et_hospital_name);
        recyclerView = (RecyclerView) findViewById(ResourceIds.IdRes.rv_hospitallist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // An empty adapter is attached so the RecyclerView has one before any data arrives. Its
        // listener ignores filter results, so the empty view is not toggled until the handler
        // installs the filled adapter.
        hospitalList = new ArrayList<>();
        adapter = new SearchListAdapter(this, hospitalList, new HospitalListListener() {
            @Override
            public void onHospitalList(List<HospitalListData> mData) { }
        });
        recyclerView.setAdapter(adapter);
        // The watcher is attached last because it uses both searchEditText and adapter, which are
        // assigned above.
        setupSearchWatcher();
    }

    @Override
    public void onClick(View v) {
        // The activity is the single click listener for the back, clear and scan buttons, so the
        // view ID decides which action runs.
        if (v.getId() == ResourceIds.IdRes.iv_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes.iv_delect) {
            // Setting empty text fires the watcher, which shows the full list again.
            searchEditText.setText("");
        } else if (v.getId() == ResourceIds.IdRes.iv_saoma) {
            startQrcodeScan();
        }
    }

    private void setupSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("facesign_debug", "---onTextChanged= " + s);
                // Each change first resets the adapter to the full hospitalList and redraws it.
                // For non-empty text it then runs the filter, which matches rows on a worker
                // thread and publishes them on the UI thread. Deleting all the text therefore
                // shows every site without calling the empty-view listener.
                adapter.clearItems();
                adapter.addItems(hospitalList);
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(s)) {
                    adapter.getFilter().filter(s);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    ////////////  扫码相关的方法  ///////////////

    /**
     * 扫描二维码获取医院信息
     */
    private void startQrcodeScan() {
        // Starts a scan with request code -1. The listener receives the decoded text as its first
        // argument.
        QSManager.getInstance().requestQrcode(context, -1, new QrcodeScanListener() {
            @Override
            public void onFinish(Object... obj) {
                //格式：键={站点}&键={站点id}&键={站点秘钥}
                String qrcodeResult = (String) obj[0];
                Log.d("facesign_debug", "---qrcodeResult received");
                try {
                    // Example: "a=s1&b=id1&c=sec1" gives url s1, app ID id1 and secret sec1. Fewer
                    // than three pairs, or a pair with nothing after '=' such as "a=" (split drops
                    // the trailing empty part), pushes an index out of range, and the catch below
                    // shows the error dialog. Only the text between the first and second '=' of
                    // each pair is kept.
                    String[] infors = qrcodeResult.split("&");
                    String appUrl = infors[0].split("=")[1];
                    String appId = infors[1].split("=")[1];
                    String appSecret = infors[2].split("=")[1];
                    // The toast and early return happen only when all three values are empty.
                    // Otherwise the values are applied as parsed.
                    if (StringUtils.isEmpty(appUrl) && StringUtils.isEmpty(appId) && StringUtils.isEmpty(appSecret)) {
                        Toast.makeText(SearchListActivity.this, CaErrorCode.QRCODE_FAIL.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The stored uuid is cleared because the site now comes from the QR code, not
                    // from a list entry.
                    PreferencesHelper.clearUuid(context);
                    applyHospitalConfig(appUrl, appId, appSecret);
                } catch (Exception e) {
                    e.printStackTrace();
                    showQrcodeError();
                }
            }
        });
    }

    private void showQrcodeError() {
        // Shows a titled dialog with the QR error tip. Both callbacks are empty, so closing the
        // dialog leaves the user on this screen to try again.
        showTitledMessage(this, getString(ResourceIds.StringIds.dialog_title),
                getString(ResourceIds.StringIds.tip_qrcode_error),
                getString(ResourceIds.StringIds.button_ok), new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onDismiss2() {

                    }
                });
    }

    /**
     * Saves the url, sets it as the SDK's own site, saves the app ID and secret, then initialises
     * the SDK. The url is then read back from preferences. Only a non-empty url opens worker ID
     * input and closes this screen; otherwise a toast asks the user to choose a hospital, and the
     * screen stays open.
     */
    private void applyHospitalConfig(String url, String appId, String appSecret) {
        PreferencesHelper.saveUrl(this, url);
        SdkManager.setSelfSite(this, url);
        PreferencesHelper.saveAppIdAndSecret(this, appId, appSecret);
        SdkManager.init(getApplication(), appId, appSecret);
        if (!TextUtils.isEmpty(PreferencesHelper.getUrl(context))) {
            WorkerIDInputActivity.start(context);
            finish();
        } else {
            Toast.makeText(this, getString(ResourceIds.StringIds.text_choose_hospital), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

package com.branerio.app.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.branerio.hospital.R;
import cn.com.branerio.hospital.wxapi.WxPayHelper;

import com.alibaba.fastjson.JSON;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.bean.CertEvent;
import com.branerio.app.bean.PayResp;
import com.branerio.app.bean.PushNotificationEvent;
import com.branerio.app.bean.ScanCodeEvent;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.app.utils.LogUtil;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.storage.H5DataStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * H5 模式的主页面：WebView 加载 H5 登录页。
 * 页面通过 window.NativeBridge 调用原生功能（扫码、支付、日志、网络检测、切换渠道、列表弹框、写日志、保存账号），
 * 原生事件（推送、扫码结果、证书、支付结果）通过 window.onNativeEvent(name, data) 交给页面。
 */
public class MainH5Activity extends BaseActivity {
    private static int aliveCount;
    private WebView webView;

    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, MainH5Activity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 扫码登录：在 H5 登录页地址后带上扫码参数打开
     */
    public static void startWithIdentify(Context context, String identifyUuid, String appUuid, String userId) {
        String url = Uri.parse(H5DataStore.getH5LoginUrl()).buildUpon()
                .appendQueryParameter("identifyUuid", identifyUuid)
                .appendQueryParameter("appUuid", appUuid)
                .appendQueryParameter("userId", userId)
                .build().toString();
        startWithUrl(context, url);
    }

    /**
     * 扫码绑定：在 H5 登录页地址后带上绑定参数打开
     */
    public static void startWithBind(Context context, String identifyUuid, String identifyPrepareLoginUuid, String relBizNo, String bindId) {
        String url = Uri.parse(H5DataStore.getH5LoginUrl()).buildUpon()
                .appendQueryParameter("identifyUuid", identifyUuid)
                .appendQueryParameter("identifyPrepareLoginUuid", identifyPrepareLoginUuid)
                .appendQueryParameter("relBizNo", relBizNo)
                .appendQueryParameter("bindId", bindId)
                .build().toString();
        startWithUrl(context, url);
    }

    /**
     * 页面是否在任务栈中
     */
    public static boolean isAlive() {
        return aliveCount > 0;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aliveCount++;
        setContentView(R.layout.activity_main_h5);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.logWebViewError(failingUrl, errorCode, description);
            }
        });
        webView.addJavascriptInterface(new NativeBridge(), "NativeBridge");
        EventBus.getDefault().register(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        aliveCount--;
        EventBus.getDefault().unregister(this);
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 把原生事件交给页面
     */
    private void sendToPage(String name, String json) {
        webView.evaluateJavascript("window.onNativeEvent && window.onNativeEvent('" + name + "', " + json + ")", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotification(PushNotificationEvent event) {
        sendToPage("pushNotification", event.content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCode(ScanCodeEvent event) {
        sendToPage("scanCode", JSON.toJSONString(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCert(CertEvent event) {
        sendToPage("cert", JSON.toJSONString(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPay(PayResp event) {
        sendToPage("pay", JSON.toJSONString(event));
    }

    /**
     * 页面可调用的原生功能；JS 线程调用，切回主线程执行
     */
    public class NativeBridge {

        @JavascriptInterface
        public void scan(final int type) {
            runOnUiThread(() -> CaptureActivity.startCaptureForType(MainH5Activity.this, type));
        }

        @JavascriptInterface
        public void pay(final String payJson) {
            runOnUiThread(() -> WxPayHelper.startPay(payJson));
        }

        @JavascriptInterface
        public void openLog() {
            runOnUiThread(() -> startActivity(new Intent(MainH5Activity.this, LogActivity.class)));
        }

        @JavascriptInterface
        public void checkNetwork() {
            runOnUiThread(() -> startActivity(new Intent(MainH5Activity.this, CheckNetworkActivity.class)));
        }

        @JavascriptInterface
        public void selectChannel() {
            runOnUiThread(() -> startActivity(new Intent(MainH5Activity.this, SelectListActivity.class)));
        }

        @JavascriptInterface
        public void log(final String type, final String msg) {
            LogUtil.writeLog(msg, true, type);
        }

        /**
         * 登录后交给原生的账号（含生物识别 PIN）和 PC 登录是否用生物识别确认，PC 授权登录时读取；
         * 账号的 relBizNo 和 bindId 同时成为绑定账号（CloudBizInfo），扫码时据此校验
         */
        @JavascriptInterface
        public void saveAccount(final String accountJson, final int pcFaceIdLogin) {
            H5DataStore.saveAccount(accountJson, pcFaceIdLogin);
            CloudBizInfo bizInfo = CloudBizInfo.getInstance(MainH5Activity.this);
            bizInfo.setRelBizNo(H5DataStore.getRelBizNo2());
            bizInfo.setId(H5DataStore.getBindId2());
            bizInfo.saveLocation(MainH5Activity.this);
        }

        /**
         * 列表选择框，选中项下标（取消为 -1）以 listSelected 事件返回
         */
        @JavascriptInterface
        public void showList(final String title, final String itemsJson, final int rotation) {
            runOnUiThread(() -> {
                String[] items = JSON.parseArray(itemsJson, String.class).toArray(new String[0]);
                MyRotationDialog.newInstance(MainH5Activity.this, title, items,
                        (DialogInterface dialog, int which) -> sendToPage("listSelected", String.valueOf(which)),
                        (DialogInterface dialog) -> sendToPage("listSelected", "-1"))
                        .showWithRotation(getSupportFragmentManager(), rotation);
            });
        }
    }
}

package com.branerio.app.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.WelcomeActivity;
import com.branerio.app.WxConfig;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.app.utils.LogUtil;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.ServerTest;
import cn.com.branerio.hospital.R;
import cn.com.branerio.hospital.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class H5Test extends ServerTest {

    /** The screens the tests start; a shell counts as running until it is destroyed. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @After
    public void loginTypeOff() {
        System.clearProperty("sdk.login.h5");
        for (ActivityController<? extends Activity> screen : started) screen.pause().stop().destroy();
        started.clear();
    }

    /** The start in H5 login type: consent on WelcomeActivity, then the screen it opens. */
    private static Activity start() throws Exception {
        System.setProperty("sdk.login.h5", "true");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_agree).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        started.add(screen);
        return screen.get();
    }

    /** A channel chosen before: the start opens the shell on the saved H5 login URL. */
    private static MainH5Activity shell() throws Exception {
        PreferencesHelper.saveUrl(RuntimeEnvironment.getApplication(), server.base());
        H5DataStore.saveH5LoginUrl(server.base() + "/h5/login.html?appId=CH0001");
        MainH5Activity h5 = (MainH5Activity) start();
        assertEquals(H5DataStore.getH5LoginUrl(), web(h5).getLastLoadedUrl());
        return h5;
    }

    private static ShadowWebView web(MainH5Activity h5) {
        return shadowOf((WebView) h5.findViewById(R.id.web_view));
    }

    private static MainH5Activity.NativeBridge bridge(MainH5Activity h5) {
        return (MainH5Activity.NativeBridge) web(h5).getJavascriptInterface("NativeBridge");
    }

    private static void search(SelectListActivity list, String name, int hits) throws Exception {
        Thread.sleep(150);
        ((EditText) list.findViewById(R.id.et_search)).setText(name);
        ((EditText) list.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.adapter.getData().size() == hits);
    }

    /** Channel types as tabs, the default type's channels, a search with no hit and one with a hit, choose → the shell; scan → QR registration. */
    @Test
    public void channelChosenOpensShell() throws Exception {
        SelectListActivity list = (SelectListActivity) start();
        TabLayout tabs = list.findViewById(R.id.tl_type);
        await(() -> list.adapter.getData().size() == 2);
        assertEquals(2, tabs.getTabCount());
        assertEquals("医院", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        search(list, "无此渠道", 0);
        search(list, "中心", 1);
        assertEquals("中心医院", list.adapter.getData().get(0).getChannelName());

        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        String url = H5DataStore.getH5LoginUrl();
        assertTrue(url, url.startsWith(server.base() + "/h5/login.html?appId=CH0002&channelName=中心医院"));
        assertEquals(server.base(), PreferencesHelper.getUrl(list));
        assertEquals("chsecret0002", PreferencesHelper.getAppIdAndSecret(list)[1]);
        Intent next = shadowOf(list).getNextStartedActivity();
        ActivityController<MainH5Activity> shell = Robolectric.buildActivity(MainH5Activity.class, next).setup();
        started.add(shell);
        assertEquals(url, web(shell.get()).getLastLoadedUrl());

        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        list.findViewById(R.id.ll_scan).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
    }

    /** The page asks for a scan, then for a choice from a list; the scanner's posted result and the chosen index reach the page. */
    @Test
    public void scanResultReachesPage() throws Exception {
        MainH5Activity h5 = shell();
        Application app = RuntimeEnvironment.getApplication();
        CloudBizInfo.getInstance(app).setRelBizNo("1001");
        bridge(h5).scan(10001);
        ShadowLooper.idleMainLooper();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        scan.processResult(new Result("ward-7", new byte[0], null, BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        assertEquals("window.onNativeEvent && window.onNativeEvent('scanCode', {\"content\":\"ward-7\",\"type\":10001})",
                web(h5).getLastEvaluatedJavascript());

        bridge(h5).showList("选择科室", "[\"内科\",\"外科\"]", 1);
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, 1, 1);
        assertEquals("window.onNativeEvent && window.onNativeEvent('listSelected', 1)", web(h5).getLastEvaluatedJavascript());
    }

    /** No native setup: the account the page saves is the bound one, so its scan of a login QR from the gallery opens the login with its bind id. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = GalleryShadow.class)
    public void savedAccountScansLoginFromGallery() throws Exception {
        MainH5Activity h5 = shell();
        Application app = RuntimeEnvironment.getApplication();
        String me = server.addUser("郑五", "13700005555", "4555", 1, 3);
        issueCert(me, "135790");
        bridge(h5).saveAccount("{\"token\":{\"bindId\":57,\"userInfo\":{\"relBizNo\":\"" + me + "\"}}}", 0);
        bridge(h5).scan(0);
        ShadowLooper.idleMainLooper();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan.findViewById(R.id.iv_local).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/media/8");
        shadowOf(app.getContentResolver()).registerInputStream(picture, new FileInputStream(qr("https://sign.example/pclogin?identifyUuid=ID1&appUuid=APP1")));
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(H5DataStore.getH5LoginUrl() + "&identifyUuid=ID1&appUuid=APP1&userId=57", started(scan, MainH5Activity.class).getStringExtra("url"));
    }

    /** The page and the web view write to the AES log file; the page opens the log viewer, which reads it back. */
    @Test
    public void logWrittenAndShown() throws Exception {
        LogUtil.resetLogFile();
        MainH5Activity h5 = shell();
        bridge(h5).log("Error", "页面脚本出错");
        web(h5).getWebViewClient().onReceivedError(null, -2, "net::ERR_NAME", "http://bad.example/");
        File file = new File(LogUtil.logFilePath);
        await(() -> file.exists() && Files.readAllLines(file.toPath()).size() >= 2);
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("页面"));
        bridge(h5).openLog();
        ShadowLooper.idleMainLooper();
        LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        TextView text = log.findViewById(R.id.tv_log);
        await(() -> text.getText().toString().contains("页面脚本出错"));
        assertTrue(text.getText().toString().contains("H5 WebView Error Code : -2"));
    }

    /** The page opens the network check, which times pclogin/authInfo and rates it by the time taken; no server → 异常. */
    @Test
    public void networkCheckTimesServer() throws Exception {
        MainH5Activity h5 = shell();
        bridge(h5).checkNetwork();
        ShadowLooper.idleMainLooper();
        CheckNetworkActivity check = Robolectric.buildActivity(CheckNetworkActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        TextView time = check.findViewById(R.id.tv_connectionTime);
        TextView status = check.findViewById(R.id.tv_connectionStatus);
        await(() -> time.getText().toString().endsWith("ms"));
        long ms = Long.parseLong(time.getText().toString().replace("ms", ""));
        assertEquals(ms <= 500 ? "正常" : "异常", status.getText().toString());

        String site = ApiUtils.baseUrl;
        ApiUtils.baseUrl = "http://127.0.0.1:1/getway/";
        check.findViewById(R.id.btn_retry).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求结果: "));
        ApiUtils.baseUrl = site;
        assertEquals("异常", status.getText().toString());
    }

    /** The page pays through WeChat; WeChat's answer reaches WXPayEntryActivity, whose PayResp the shell hands to the page. Bad pay data is refused. */
    @Test
    public void payResultReachesPage() throws Exception {
        MainH5Activity h5 = shell();
        bridge(h5).pay("{\"payData\":{\"prepayInfo\":{\"appId\":\"wx5a1\",\"partnerId\":\"1900\",\"prepayId\":\"wx08\",\"sign\":\"s\"}}}");
        ShadowLooper.idleMainLooper();
        assertEquals("wx5a1", WxConfig.appId);

        PayResp resp = new PayResp();
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = h5.getPackageName();
        reply.targetClassName = WXPayEntryActivity.class.getName();
        reply.content = "weixin://sendresp?appid=wx5a1";
        reply.bundle = bundle;
        assertTrue(MMessageActV2.send(h5.getApplication(), reply));
        Intent answer = shadowOf(h5.getApplication()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("window.onNativeEvent && window.onNativeEvent('pay', {\"errCode\":-2})", web(h5).getLastEvaluatedJavascript());

        bridge(h5).pay("{\"payData\":{}}");
        ShadowLooper.idleMainLooper();
        assertEquals("支付信息异常!", ShadowToast.getTextOfLatestToast());
    }
}

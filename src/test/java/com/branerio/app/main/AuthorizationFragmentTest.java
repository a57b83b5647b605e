package com.branerio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.WelcomeActivity;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.EncryptUtils;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.util.Base64;

import backend.BackendServer;
import cn.com.branerio.hospital.R;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationFragmentTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(Integer.getInteger("server.port", 18080));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    /** The program's start for an account bound on this device with a certificate under PIN. */
    static MainActivity startMain(String relBizNo, String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url", server.base()));
        H5DataStore.setAgree(true);
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(relBizNo);
        info.setName("张三");
        info.saveLocation(app);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        InputStream in = app.getAssets().open("public.key");
        byte[] key = new byte[in.available()];
        in.read(key);
        String pinEnc = Base64.encodeToString(EncryptUtils.encryptByPublicKey(pin.getBytes(), key), Base64.NO_WRAP);
        final boolean[] done = {false};
        SignRequests.issueCert(app, relBizNo, pinEnc, "0", new RequestCallBack() {
            @Override
            public void onSuccess(ResponseContent r) {
            }

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onError(int code, okhttp3.Call call, Exception e) {
            }

            @Override
            public void onAfter() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static void enterPin(String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_login_password)).setText(pin);
        d.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void homeTabsSwitchPages() throws Exception {
        MainActivity main = startMain("RBN10001", "123456");
        ViewPager mainPager = main.findViewById(R.id.vp_main);
        main.findViewById(R.id.ll_authorized).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, mainPager.getCurrentItem());
        ViewPager home = main.findViewById(R.id.vp);
        assertEquals(1, home.getCurrentItem());
        main.findViewById(R.id.ll_avoid_secret_authorization).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, home.getCurrentItem());
    }

    @Test
    public void passwordFreeSigningStartsAndCancels() throws Exception {
        MainActivity main = startMain("RBN10001", "123456");
        TextView home = main.findViewById(R.id.tv_avoid_secret_authorization);
        main.findViewById(R.id.ll_avoid_secret_authorization).performClick();
        ShadowLooper.idleMainLooper();
        TextView button = main.findViewById(R.id.tv_auth);
        waitFor(() -> "开启".equals(home.getText().toString()));
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        enterPin("123456");
        TextView time = main.findViewById(R.id.tv_time);
        waitFor(() -> time.getText().toString().equals("120 min"));
        assertEquals(main.getString(R.string.text_cancel_auth), button.getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());
        waitFor(() -> "取消".equals(home.getText().toString()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        waitFor(() -> main.getString(R.string.text_auth).equals(button.getText().toString()));
        assertEquals("开启", home.getText().toString());
    }
}

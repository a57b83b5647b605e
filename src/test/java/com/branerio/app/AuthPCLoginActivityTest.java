package com.branerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.main.MainActivity;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.RsaUtils;

import java.io.InputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.com.branerio.hospital.R;
import okhttp3.Call;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthPCLoginActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(Integer.getInteger("server.port", 18080));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** A bound account with a deposit certificate under pin, as the certificate setup leaves it (site, business info, jpushUuid). */
    static String bind(String name, String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String relBizNo = server.addUser(name, "1370000" + System.nanoTime() % 10000, "4" + System.nanoTime() % 1000, 1, 3);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        ShadowEnvironment.addExternalDir("sdcard");
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(relBizNo);
        info.setJpushUuid("JP-" + relBizNo);
        info.saveLocation(app);
        com.branerio.app.base.App.initSdk();
        InputStream in = app.getAssets().open("public.key");
        byte[] key = new byte[in.available()];
        in.read(key);
        in.close();
        final int[] code = {-1};
        SignRequests.issueCert(app, relBizNo, Base64.encodeToString(RsaUtils.encrypt(pin.getBytes(), key), Base64.NO_WRAP), "0", new RequestCallBack() {
            @Override
            public void onSuccess(ResponseContent r) {
                code[0] = r.getCode();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                code[0] = errorCode;
            }

            @Override
            public void onError(int errorCode, Call call, Exception e) {
                code[0] = errorCode;
            }
        });
        await(() -> code[0] != -1);
        assertEquals(0, code[0]);
        return relBizNo;
    }

    /** Consent on the start screen, home, the app to the background and back: the PC login screen opens for the waiting task. */
    static AuthPCLoginActivity backFromBackground() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_agree).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        main.pause().stop();
        main.restart().start().resume();
        final Intent[] next = {null};
        await(() -> {
            for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
                if (AuthPCLoginActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(AuthPCLoginActivity.class, next[0]).setup().get();
    }

    @Test
    public void pushLoginConfirmedWithPin() throws Exception {
        String me = bind("周一", "112233");
        String identifyUuid = server.addLoginTask(me);
        AuthPCLoginActivity pc = backFromBackground();
        assertEquals("shown", server.loginState(identifyUuid));

        pc.findViewById(R.id.btn_sure).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_login_password)).setText("112233");
        pin.findViewById(R.id.tv_sure).performClick();
        await(() -> "approved".equals(server.loginState(identifyUuid)));
        await(pc::isFinishing);
    }

    /** The screen for a waiting task, opened as the push check opens it. */
    static AuthPCLoginActivity open(String relBizNo) throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        AuthPCLoginActivity.launchPcLogin(top, relBizNo, CloudBizInfo.getInstance(top).getJpushUuid());
        final Intent[] next = {null};
        await(() -> next[0] != null || (next[0] = shadowOf(top).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AuthPCLoginActivity.class, next[0]).setup().get();
    }

    static Dialog pinDialogAfterSure(AuthPCLoginActivity pc) throws Exception {
        pc.findViewById(R.id.btn_sure).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void wrongPinCancelExpiredCertAndNoTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = bind("吴二", "445566");
        String first = server.addLoginTask(me);
        AuthPCLoginActivity pc = open(me);
        Dialog pin = pinDialogAfterSure(pc);
        ((EditText) pin.findViewById(R.id.et_login_password)).setText("000000");
        pin.findViewById(R.id.tv_sure).performClick();
        await(() -> "PIN码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("shown", server.loginState(first));
        assertTrue(pc.isFinishing());

        String second = server.addLoginTask(me);
        pc = open(me);
        pc.findViewById(R.id.btn_cancel).performClick();
        await(() -> "refused".equals(server.loginState(second)));
        assertTrue(pc.isFinishing());

        String third = server.addLoginTask(me);
        pc = open(me);
        pinDialogAfterSure(pc).findViewById(R.id.tv_cancel).performClick();
        await(() -> "refused".equals(server.loginState(third)));
        await(pc::isFinishing);

        server.addLoginTask(me);
        server.setCertValidity(me, System.currentTimeMillis() - 2 * 86400000L, System.currentTimeMillis() - 86400000L);
        pc = open(me);
        ShadowDialog.reset();
        pc.findViewById(R.id.btn_sure).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content_text)).getText().toString().contains("已过期"));

        AuthPCLoginActivity.launchPcLogin(app, me, CloudBizInfo.getInstance(app).getJpushUuid());
        await(() -> "暂无登录请求".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

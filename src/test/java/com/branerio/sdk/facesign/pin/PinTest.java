package com.branerio.sdk.facesign.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.PersonActivity;
import com.branerio.app.base.App;
import com.branerio.sdk.facesign.AgreementActivity;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.MyCertDetailActivity;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static BackendServer server;
    private final String[] result = new String[1];
    private final GdcaResultListener listener = new GdcaResultListener() {
        public void onResultSuccess(String msg) {
            result[0] = "ok " + msg;
        }

        public void onResultError(int code, String msg) {
            result[0] = code + " " + msg;
        }
    };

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

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Waits for a message dialog, presses its OK button and returns its text. */
    private static String dialog() throws Exception {
        Dialog[] d = new Dialog[1];
        for (int i = 0; i < 5; i++) { ShadowLooper.idleMainLooper(); Dialog x = ShadowDialog.getLatestDialog(); System.out.println("DBG " + x + " " + (x == null ? "" : x.isShowing() + " " + System.currentTimeMillis())); }
        await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(app.alertpop.R.id.common_dialog_content_text) != null);
        String text = ((TextView) d[0].findViewById(app.alertpop.R.id.common_dialog_content_text)).getText().toString();
        d[0].findViewById(app.alertpop.R.id.common_dialog_ok_btn).performClick();
        return text;
    }

    /** Types into the screen's PIN fields (id, text, ...) and presses its doNext button. */
    private static void enter(Activity screen, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        SystemClock.sleep(1000);
        screen.findViewById(R.id.bt_do_next).performClick();
    }

    /** A new account bound on this device, as the setup leaves it; returns a screen to start from. */
    private Activity bind(String name, String phone, String bizNum) {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        App.initSdk();
        CloudBizInfo.clean(app);
        CloudBizInfo.getInstance(app).setRelBizNo(server.addUser(name, phone, bizNum, 1, 3));
        CloudBizInfo.getInstance(app).saveLocation(app);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The PIN screen of the activation (issueNew) with this PIN; returns the PinManager result. */
    private String setPin(Activity host, String pin) throws Exception {
        PinManager.getInstance().openPinSetting(host, CloudBizInfo.getInstance(host).getRelBizNo(), (r, c, m) -> result[0] = r + " " + c);
        PinSettingActivity setting = next(host, PinSettingActivity.class);
        enter(setting, R.id.et_login_password1, pin, R.id.et_login_password2, pin);
        await(setting::isFinishing);
        return result[0];
    }

    /**
     * The rules of the PIN screen: with controlPin letters, digits and one each of digit, lower
     * and upper case, both entries alike, at most 18 characters (longer input is cut); without
     * controlPin letters and digits only. Back reports the cancel.
     */
    @Test
    public void pinSettingRules() throws Exception {
        Activity host = bind("钱一", "13600000001", "2001");
        PinManager.getInstance().openPinSetting(host, CloudBizInfo.getInstance(host).getRelBizNo(), (r, c, m) -> result[0] = r + " " + c);
        PinSettingActivity setting = next(host, PinSettingActivity.class);
        enter(setting, R.id.et_login_password1, "abc12345", R.id.et_login_password2, "abc12345");
        assertEquals(setting.getString(R.string.tips_setting_pin_rules), dialog());
        enter(setting, R.id.et_login_password1, "Abc12345", R.id.et_login_password2, "Abc-1234");
        assertEquals(setting.getString(R.string.tips_setting_comfirm_pin_rules), dialog());
        enter(setting, R.id.et_login_password1, "Abc12345", R.id.et_login_password2, "Abc12346");
        assertEquals(setting.getString(R.string.tip_pin_check), dialog());
        EditText first = setting.findViewById(R.id.et_login_password1);
        first.setText("Abcdefghij1234567890");
        assertEquals("Abcdefghij12345678", first.getText().toString());
        setting.onBackPressed();
        assertEquals("10003 " + com.branerio.sdk.facesign.CaErrorCode.USER_CANCEL_CODE.getErrorCode(), result[0]);

        server.setPinSettings(true, false);
        try {
            assertEquals("1 0", setPin(bind("钱二", "13600000002", "2002"), "abc123"));
            host = bind("钱三", "13600000003", "2003");
            PinManager.getInstance().openPinSetting(host, CloudBizInfo.getInstance(host).getRelBizNo(), (r, c, m) -> result[0] = r + " " + c);
            PinSettingActivity loose = next(host, PinSettingActivity.class);
            await(() -> loose.getString(R.string.tips_setting_default_pin_rules).equals(
                    ((TextView) loose.findViewById(R.id.tv_tip_third)).getText().toString()));
            enter(loose, R.id.et_login_password1, "abc_123", R.id.et_login_password2, "abc_123");
            assertEquals(loose.getString(R.string.tips_setting_default_pin_rules), dialog());
        } finally {
            server.setPinSettings(true, true);
        }
    }
}

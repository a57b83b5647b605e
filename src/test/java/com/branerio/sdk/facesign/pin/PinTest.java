package com.branerio.sdk.facesign.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.PersonActivity;
import com.branerio.app.base.App;
import com.branerio.sdk.facesign.AgreementActivity;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.MyCertDetailActivity;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.activate.FinishReCertActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

import java.io.File;

import backend.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinTest extends ServerTest {

    private final String[] result = new String[1];
    private final GdcaResultListener listener = new GdcaResultListener() {
        public void onResultSuccess(String msg) {
            result[0] = "ok " + msg;
        }

        public void onResultError(int code, String msg) {
            result[0] = code + " " + msg;
        }
    };

    /** Types into the screen's PIN fields (id, text, ...) and presses its doNext button. */
    private static void enter(Activity screen, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        try {
            Thread.sleep(510); // ClickUtils.isFastClick drops presses within 500 ms
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * Person screen → cert row → detail → edit PIN: the old PIN is checked (deposit/pin/verify),
     * the new one set twice (deposit/pin/update); afterwards the old PIN is refused, the new taken.
     */
    @Test
    public void changePinFromCertDetail() throws Exception {
        Activity host = bind("孙二", "13600000011", "2011");
        assertEquals("1 0", setPin(host, "Abc12345"));
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        person.findViewById(cn.com.branerio.hospital.R.id.rl_cert).performClick();
        MyCertDetailActivity detail = next(person, MyCertDetailActivity.class);
        assertEquals("孙二", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());

        detail.findViewById(R.id.rl_edit_pin).performClick();
        PinCheckValidActivity check = next(detail, PinCheckValidActivity.class);
        enter(check, R.id.et_login_password, "Abc12345");
        PinResetActivity reset = next(check, PinResetActivity.class);
        enter(reset, R.id.et_login_password1, "Xyz98765", R.id.et_login_password2, "Xyz98765");
        await(() -> "修改pin码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reset.isFinishing() && check.isFinishing());

        detail.findViewById(R.id.rl_edit_pin).performClick();
        check = next(detail, PinCheckValidActivity.class);
        enter(check, R.id.et_login_password, "Abc12345");
        assertEquals("PIN码错误", dialog());
        enter(check, R.id.et_login_password, "Xyz98765");
        next(check, PinResetActivity.class);
    }

    /**
     * Forgotten PIN on the detail screen: SMS code (a wrong one is refused and the screen stays),
     * then a new PIN (reissueNew), which the PIN check then takes.
     */
    @Test
    public void forgottenPinIsSetAgainAfterSms() throws Exception {
        Activity host = bind("孙三", "13600000012", "2012");
        String relBizNo = CloudBizInfo.getInstance(host).getRelBizNo();
        assertEquals("1 0", setPin(host, "Abc12345"));
        MyCertDetailActivity.start(host, null, relBizNo);
        MyCertDetailActivity detail = next(host, MyCertDetailActivity.class);
        detail.findViewById(R.id.rl_forget_code).performClick();
        PinSMSActivity sms = next(detail, PinSMSActivity.class);
        String code = smsCode(sms);
        ((EditText) sms.findViewById(R.id.et_code)).setText("x");
        sms.findViewById(R.id.bt_next).performClick();
        assertEquals("验证码错误", dialog());
        assertFalse(sms.isFinishing());
        ((EditText) sms.findViewById(R.id.et_code)).setText(code);
        sms.findViewById(R.id.bt_next).performClick();
        PinSettingActivity setting = next(detail, PinSettingActivity.class);
        assertTrue(setting.getIntent().getBooleanExtra("isReset", false));
        enter(setting, R.id.et_login_password1, "New12345", R.id.et_login_password2, "New12345");
        await(() -> "重置pin码成功".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.rl_edit_pin).performClick();
        PinCheckValidActivity check = next(detail, PinCheckValidActivity.class);
        enter(check, R.id.et_login_password, "New12345");
        next(check, PinResetActivity.class);

        // the expired-certificate renewal: resetCert, the same steps, then the app's finish screen
        SdkManager.getInstance().resetCert(host, relBizNo, listener);
        sms = next(host, PinSMSActivity.class);
        ((EditText) sms.findViewById(R.id.et_code)).setText(smsCode(sms));
        sms.findViewById(R.id.bt_next).performClick();
        enter(next(host, PinSettingActivity.class), R.id.et_login_password1, "Ren12345", R.id.et_login_password2, "Ren12345");
        await(() -> "ok 证书重置成功".equals(result[0]));
        FinishReCertActivity done = Robolectric.buildActivity(FinishReCertActivity.class).setup().get();
        done.findViewById(R.id.tv_check_cert).performClick();
        await(done::isFinishing);
    }

    /**
     * createCert for a voucher: SMS code, the free-PIN agreement refused (typed-PIN mode), a key
     * pair made on the device and stored under the device PIN, a certificate for its public key
     * (cert/issueCertPartner) and the answer signed with the key. The stored key opens only with
     * that PIN; a second createCert finds it. (SdkSignTest takes the agree branch.)
     */
    @Test
    public void createCertMakesAndUsesTheLocalKey() throws Exception {
        Activity host = bind("孙四", "13600000013", "2013");
        SdkManager.getInstance().getVoucherId(host, "2013", listener);
        await(() -> result[0] != null);
        String voucherId = result[0].substring(3);
        result[0] = null;
        SdkManager.getInstance().createCert(host, voucherId, listener);
        PinSMSActivity sms = next(host, PinSMSActivity.class);
        ((EditText) sms.findViewById(R.id.et_code)).setText(smsCode(sms));
        sms.findViewById(R.id.bt_next).performClick();
        AgreementActivity agreement = next(host, AgreementActivity.class);
        WebView web = agreement.findViewById(R.id.web);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        agreement.findViewById(R.id.bt_disagree).performClick();
        await(() -> result[0] != null);
        assertEquals("ok 生成证书成功", result[0]);
        assertEquals(PinProtocolType.HAND_PIN.getType(), SdkManager.getInstance().getmProtocolStatus());

        File[] keys = new File(host.getFilesDir(), "key/" + voucherId).listFiles();
        assertEquals(1, keys.length);
        String certUuid = keys[0].getName().replace(".key", "");
        assertTrue(new KeyManager().checkPin(host, certUuid, DeviceInfoUtils.getDeviceId2(host)));
        assertFalse(new KeyManager().checkPin(host, certUuid, "Abc12345"));
        result[0] = null;
        SdkManager.getInstance().createCert(host, voucherId, listener);
        await(() -> result[0] != null);
        assertEquals("ok 已有证书，不用重复申请", result[0]);
    }

    /**
     * The PIN dialog: remember (offered by getPinSettings), show/hide, confirm hands the PIN on and
     * deposit/pin/verify accepts it (kept as the face PIN); the next dialog is filled in; cancel.
     */
    @Test
    public void pinDialogConfirmsRemembersAndCancels() throws Exception {
        Activity host = bind("孙五", "13600000014", "2014");
        setPin(host, "Abc12345");
        PreferencesHelper.saveFacePin(host, "");
        String[] got = new String[1];
        PinInputDialog.PinInputListener pinListener = new PinInputDialog.PinInputListener() {
            public void onCancel2(Dialog dialog) {
                got[0] = "cancel";
                dialog.dismiss();
            }

            public void onConfirm(Dialog dialog, StringBuilder pin) {
                got[0] = pin.toString();
            }
        };
        PinInputDialog dialog = new PinInputDialog(host, false);
        dialog.setInputListener(pinListener);
        dialog.show();
        await(() -> dialog.findViewById(R.id.ll_remember_pin).isShown());
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        EditText pin = dialog.findViewById(R.id.et_login_password);
        pin.setText("Abc12345");
        dialog.findViewById(R.id.iv_pwdVisibility).performClick();
        assertTrue(pin.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("Abc12345", got[0]);
        await(() -> "Abc12345".equals(PreferencesHelper.getFacePin(host)));

        PinInputDialog again = new PinInputDialog(host, false);
        again.setInputListener(pinListener);
        again.show();
        await(() -> ((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
        assertEquals("Abc12345", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
        again.findViewById(R.id.tv_cancel).performClick();
        assertEquals("cancel", got[0]);
        assertFalse(again.isShowing());
    }

    /** Confirming an empty PIN only warns, and the dialog stays open for the PIN. */
    @Test
    public void emptyPinKeepsDialogOpen() throws Exception {
        PinInputDialog dialog = new PinInputDialog(bind("孙六", "13600000015", "2015"), false);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_login_password)).setText("");
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("PIN码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}

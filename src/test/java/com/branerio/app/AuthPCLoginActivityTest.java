package com.branerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.base.App;
import com.branerio.app.bean.CertEvent;
import com.branerio.app.h5.MainH5Activity;
import com.branerio.app.main.MainActivity;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.model.AccountBean;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.google.gson.Gson;
import com.test.facemanagertest.FaceResultEvent;
import com.test.facemanagertest.HwFaceActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.ServerTest;
import cn.com.branerio.hospital.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthPCLoginActivityTest extends ServerTest {

    /** A bound account with a deposit certificate under pin (none for a null pin), as the certificate setup leaves it (site, business info, jpushUuid). */
    private static String bind(String name, String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String relBizNo = server.addUser(name, "1370000" + System.nanoTime() % 10000, "4" + System.nanoTime() % 1000, 1, 3);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(relBizNo);
        info.setJpushUuid("JP-" + relBizNo);
        info.saveLocation(app);
        com.branerio.app.base.App.initSdk();
        if (pin != null) issueCert(relBizNo, pin);
        return relBizNo;
    }

    /** Consent on the start screen (which then stops), home, the app to the background and back: the PC login screen opens for the waiting task. */
    private static AuthPCLoginActivity backFromBackground() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().findViewById(R.id.btn_agree).performClick();
        welcome.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome.get()).getNextStartedActivity()).setup();
        welcome.stop().destroy();
        assertFalse("moving between the app's screens is no return from the background", App.getInstance().isLoginCheckPending());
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

    /** PC login by push: back from the background → the task's screen → certificate check → PIN → pclogin/check approves. */
    @Test
    public void pushLoginConfirmedWithPin() throws Exception {
        String me = bind("周一", "112233");
        String identifyUuid = server.addLoginTask(me);
        AuthPCLoginActivity pc = backFromBackground();
        assertEquals("shown", server.loginState(identifyUuid));

        Dialog pin = pinDialogAfterSure(pc);
        ((EditText) pin.findViewById(R.id.et_login_password)).setText("112233");
        pin.findViewById(R.id.tv_sure).performClick();
        await(() -> "approved".equals(server.loginState(identifyUuid)));
        await(pc::isFinishing);
    }

    /** From version 2.0.0 a push login with no H5 shell running opens the H5 login page for the task. */
    @Test
    public void pushLoginOpensTheH5PageWhenNoShellRuns() throws Exception {
        String me = bind("郑九", "224466");
        String identifyUuid = server.addLoginTask(me);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        H5DataStore.saveH5LoginUrl(System.getProperty("sdk.site.url") + "/h5/login.html?appId=CH0001");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        AuthPCLoginActivity.launchPcLogin(top, me, CloudBizInfo.getInstance(top).getJpushUuid());
        Intent h5 = next(top);
        assertEquals(MainH5Activity.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("url"), h5.getStringExtra("url").contains("identifyUuid=" + identifyUuid));
    }

    /** The screen for a waiting task, opened as the push check opens it. */
    private static AuthPCLoginActivity open(String relBizNo) throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        AuthPCLoginActivity.launchPcLogin(top, relBizNo, CloudBizInfo.getInstance(top).getJpushUuid());
        return Robolectric.buildActivity(AuthPCLoginActivity.class, next(top)).setup().get();
    }

    /** The next screen the activity starts, once it does. */
    private static Intent next(Activity activity) throws Exception {
        final Intent[] next = {null};
        await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The PIN dialog, once shown. */
    private static Dialog pinDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog pinDialogAfterSure(AuthPCLoginActivity pc) throws Exception {
        ShadowDialog.reset();
        pc.findViewById(R.id.btn_sure).performClick();
        return pinDialog();
    }

    private static String dialogText() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content_text)).getText().toString();
    }

    /** A wrong PIN closes the screen with the server's message and no loading left (the task stays open); cancel and the PIN dialog's cancel send status 0; an expired certificate only alerts. */
    @Test
    public void wrongPinCancelAndExpiredCert() throws Exception {
        String me = bind("吴二", "445566");
        String first = server.addLoginTask(me);
        AuthPCLoginActivity pc = open(me);
        Dialog pin = pinDialogAfterSure(pc);
        ((EditText) pin.findViewById(R.id.et_login_password)).setText("000000");
        pin.findViewById(R.id.tv_sure).performClick();
        await(() -> "PIN码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("shown", server.loginState(first));
        assertTrue(pc.isFinishing());
        assertFalse("the loading shown for the PIN is gone", ShadowDialog.getLatestDialog().isShowing());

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
        assertTrue(dialogText().contains("已过期"));
    }

    /** A certificate check failing otherwise (no certificate) shows the server's message. */
    @Test
    public void certCheckFailureShown() throws Exception {
        String me = bind("蒋八", null);
        server.addLoginTask(me);
        open(me).findViewById(R.id.btn_sure).performClick();
        await(() -> "证书不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Biometric confirmation through the Huawei face stand-in: matched → the stored biometrics PIN signs; failed three
     * times → back to the PIN. The branch needs the H5 account (biometricsPin) and pcFaceIdLogin = 1, which the H5
     * page hands over through the shell's NativeBridge after its login.
     */
    @Test
    public void pushLoginConfirmedByHuaweiFace() throws Exception {
        String me = bind("褚六", "321321");
        biometricAccount(me, "321321");
        ShadowBuild.setManufacturer("HUAWEI");
        System.setProperty("hwface.available", "true");
        System.setProperty("hwface.enrolled", "true");
        for (String result : new String[]{"match", "fail"}) {
            System.setProperty("hwface.result", result);
            String identifyUuid = server.addLoginTask(me);
            AuthPCLoginActivity pc = open(me);
            ShadowDialog.reset();
            pc.findViewById(R.id.btn_sure).performClick();
            Robolectric.buildActivity(HwFaceActivity.class, next(pc)).setup();
            if (result.equals("match")) {
                await(() -> "approved".equals(server.loginState(identifyUuid)));
            } else {
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
                pinDialog();
                assertEquals("验证失败,已切换其他登录方式", ShadowToast.getTextOfLatestToast());
            }
        }
        System.clearProperty("hwface.available");
        System.clearProperty("hwface.enrolled");
        System.clearProperty("hwface.result");
    }

    private final List<FaceResultEvent> faceResults = new ArrayList<>();

    @Subscribe
    public void onFaceResult(FaceResultEvent e) {
        faceResults.add(e);
    }

    /** The Huawei face screen paused and resumed during the check (screen off and on) answers once. */
    @Test
    public void huaweiFaceAnswersOnceAfterPauseAndResume() throws Exception {
        System.setProperty("hwface.available", "true");
        System.setProperty("hwface.enrolled", "true");
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(HwFaceActivity.class).setup().pause().resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        EventBus.getDefault().unregister(this);
        System.clearProperty("hwface.available");
        System.clearProperty("hwface.enrolled");
        assertEquals(1, faceResults.size());
    }

    /** The H5 page's login hands over the account (relBizNo) with its biometrics PIN and turns biometric PC login on. */
    private static void biometricAccount(String relBizNo, String pin) {
        AccountBean.Token.UserInfo user = new AccountBean.Token.UserInfo();
        user.setRelBizNo(relBizNo);
        user.setBiometricsPin(pin);
        AccountBean account = new AccountBean();
        account.setToken(new AccountBean.Token());
        account.getToken().setUserInfo(user);
        Robolectric.buildActivity(MainH5Activity.class).get().new NativeBridge().saveAccount(new Gson().toJson(account), 1);
    }

    /** Other devices: BiometricController shows the platform's biometric prompt; success → the biometrics PIN signs; an error → the PIN. */
    @Test
    public void pushLoginConfirmedByBiometricPrompt() throws Exception {
        String me = bind("卫七", "135790");
        biometricAccount(me, "135790");
        ShadowBiometricManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(true);
        for (boolean matched : new boolean[]{true, false}) {
            String identifyUuid = server.addLoginTask(me);
            AuthPCLoginActivity pc = open(me);
            ShadowDialog.reset();
            pc.findViewById(R.id.btn_sure).performClick();
            await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            if (matched) {
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                await(() -> "approved".equals(server.loginState(identifyUuid)));
            } else {
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
                pinDialog();
                assertEquals("验证失败,已切换其他登录方式", ShadowToast.getTextOfLatestToast());
            }
            ShadowBiometricPrompt.reset();
        }
    }

    /** Sign-out on the profile screen cancels the push binding (jpush/cancel) and returns to the start screen. */
    @Test
    public void signOutCancelsPush() throws Exception {
        bind("陈五", "246246");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        person.findViewById(R.id.bt_sign_out).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        assertNull(CloudBizInfo.getInstance(person).getRelBizNo());
        await(() -> "已注销".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scan on the home screen: the camera sees a PC login QR → claim → PIN → the login is approved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrLoginFromHomeScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = bind("郑三", "778899");
        String identifyUuid = server.addLoginTask(me);
        System.setProperty("hms.camera.frame", qr("https://sign.example/pclogin?identifyUuid=" + identifyUuid + "&appUuid=APP1").getPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        H5DataStore.setAgree(true);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.prl_sao_ma).performClick();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent identify = next(scan);
        System.clearProperty("hms.camera.frame");
        assertTrue(scan.isFinishing());
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, identify).setup();
        Dialog pin = pinDialog();
        assertEquals("claimed", server.loginState(identifyUuid));
        ((EditText) pin.findViewById(R.id.et_login_password)).setText("778899");
        pin.findViewById(R.id.tv_sure).performClick();
        await(() -> "approved".equals(server.loginState(identifyUuid)));
    }

    /** Registration scan (type 1): a channel QR switches the site and app id/secret and opens the H5 page; one whose secret is not sealed with the app's key, or anything else, is refused. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelRegistrationQr() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SdkConfig.APP_SECRET.getBytes(), "AES"));
        String secret = Base64.encodeToString(aes.doFinal("chsecret9".getBytes()), Base64.DEFAULT);
        String site = System.getProperty("sdk.site.url");
        Intent register = new Intent(app, CaptureActivity.class).putExtra("type", 1);
        System.setProperty("hms.camera.frame", qr("{\"channelName\":\"No9\",\"gatewayUrl\":\"" + site + "\",\"appId\":\"CH9\",\"channelSecret\":\""
                + secret + "\",\"h5Url\":\"" + site + "/h5/login.html\",\"type\":\"2\"}").getPath());
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, register).setup().get();
        assertEquals(site + "/h5/login.html?appId=CH9&channelName=No9&url=https://www.portal.example/&type=2", next(scan).getStringExtra("url"));
        assertTrue(scan.isFinishing());
        assertEquals(site, PreferencesHelper.getUrl(app));
        assertEquals("[CH9, chsecret9]", java.util.Arrays.toString(PreferencesHelper.getAppIdAndSecret(app)));

        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("another-key-0123".getBytes(), "AES"));
        String foreign = Base64.encodeToString(aes.doFinal("chsecret9".getBytes()), Base64.NO_WRAP);
        System.setProperty("hms.camera.frame", qr("{\"channelName\":\"No9\",\"gatewayUrl\":\"http://elsewhere.example\",\"appId\":\"CH9\",\"channelSecret\":\""
                + foreign + "\",\"h5Url\":\"http://elsewhere.example/h5\"}").getPath());
        ShadowDialog.reset();
        ActivityController<CaptureActivity> unsealed = Robolectric.buildActivity(CaptureActivity.class, register).setup();
        assertEquals("这不是一个有效的云签署二维码，请重新扫描", dialogText());
        assertEquals(site, PreferencesHelper.getUrl(app));
        unsealed.pause().stop().destroy();

        System.setProperty("hms.camera.frame", qr("https://sign.example/pclogin?identifyUuid=X&appUuid=Y").getPath());
        ShadowDialog.reset();
        Robolectric.buildActivity(CaptureActivity.class, register).setup();
        System.clearProperty("hms.camera.frame");
        assertEquals("这不是一个有效的云签署二维码，请重新扫描", dialogText());
    }

    private final List<CertEvent> renew = new ArrayList<>();

    @Subscribe
    public void onRenew(CertEvent e) {
        renew.add(e);
    }

    /** A QR that is no login, a bind QR from the gallery (then refused), a login QR with an expired certificate. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = GalleryShadow.class)
    public void scanHintGalleryBindAndExpiredCert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = bind("冯四", "135135");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("hms.camera.frame", qr("hello").getPath());
        ShadowDialog.reset();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        System.clearProperty("hms.camera.frame");
        assertEquals(app.getString(R.string.tip_scan_cloudsign_qrcode), dialogText());

        String identifyUuid = server.addLoginTask(me);
        scan.findViewById(R.id.iv_local).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picture, new FileInputStream(qr("https://sign.example/bind?identifyUuid=" + identifyUuid + "&identifyPrepareLoginUuid=PRE1")));
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent bind = next(scan);
        assertEquals("PRE1", bind.getStringExtra("identifyPrepareLoginUuid"));
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, bind).setup();
        Dialog pin = pinDialog();
        assertEquals("claimed", server.loginState(identifyUuid));
        ShadowDialog.reset();
        pin.findViewById(R.id.tv_cancel).performClick();
        assertEquals("取消成功", dialogText());
        assertEquals("refused", server.loginState(identifyUuid));

        server.setCertValidity(me, System.currentTimeMillis() - 2 * 86400000L, System.currentTimeMillis() - 86400000L);
        EventBus.getDefault().register(this);
        System.setProperty("hms.camera.frame", qr("https://sign.example/pclogin?identifyUuid=" + server.addLoginTask(me) + "&appUuid=APP1").getPath());
        ShadowDialog.reset();
        CaptureActivity expired = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        System.clearProperty("hms.camera.frame");
        assertEquals("您的云证书已过期，请续期后再试", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok_btn).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(110003, renew.get(0).code);
        await(expired::isFinishing);
    }
}

package com.branerio.sdk.facesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.base.App;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.model.CaTaskData;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SignP7;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.pin.PinSMSActivity;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.qs.qrcode.CaptureActivity;
import com.branerio.sdk.qs.qrcode.PermisionActivity;
import com.branerio.sdk.qs.qrcode.QrScanTest;

import backend.BackendServer;
import backend.ServerTest;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The SDK's signing calls as a caller makes them: createCert, signFile(s), signHash(s), caLogin, checkJpush. */
@RunWith(RobolectricTestRunner.class)
public class SdkSignTest extends ServerTest {

    private Application application;
    private Activity host;
    private Dialog lastPin;
    private String result;
    private List<SignP7> p7s;
    private final Object listener = new Listener();

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        PreferencesHelper.saveUrl(application, System.getProperty("sdk.site.url"));
        App.initSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().pinType = 1;
    }

    @Test
    public void createCertThenSignWithDevicePin() throws Exception {
        String v = voucher("1002");
        SdkManager.getInstance().createCert(host, v, (GdcaResultListener) listener);
        // 710002: SMS code, then the free-PIN agreement; agreeing creates the key under the device PIN
        PinSMSActivity sms = Robolectric.buildActivity(PinSMSActivity.class, started()).setup().get();
        until(() -> !"".equals(ReflectionHelpers.getField(sms, "smsUuid")));
        ((EditText) sms.findViewById(ResourceIds.IdRes.et_code)).setText(BackendServer.lastSmsCode("13800000002"));
        sms.findViewById(ResourceIds.IdRes.bt_next).performClick();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, started()).setup().get();
        until(() -> ReflectionHelpers.getField(agreement, "protocol") != null);
        ReflectionHelpers.setField(agreement, "pageLoaded", true);
        agreement.findViewById(R2.id.bt_agree).performClick();
        assertEquals("ok 生成证书成功", await());
        assertEquals(2, SdkManager.getInstance().pinType);

        // protocolStatus 2: no PIN dialog, the device PIN signs every file
        String serial = server.addSignSerial(v, "合同", hash("a"), hash("b"));
        SdkManager.getInstance().signFile(host, serial, v, (GdcaResultListener) listener);
        assertEquals("ok 签署成功", await());
        assertEquals("signed", server.serialState(serial));
        serial = server.addSignSerial(v, "批量", hash("c"));
        SdkManager.getInstance().signFiles(host, serial, v, (GdcaResultListener) listener);
        assertEquals("ok 签署成功", await());
        assertEquals("signed", server.serialState(serial));
    }

    @Test
    public void signFileAndSignFilesWithPin() throws Exception {
        String v = keyed("1001", "Abc123");
        String serial = server.addSignSerial(v, "病历", hash("1"), hash("2"));
        SdkManager.getInstance().signFile(host, serial, v, (GdcaResultListener) listener);
        pin("Abc123");
        assertEquals("ok 签署成功", await());
        assertEquals("signed", server.serialState(serial));

        serial = server.addSignSerial(v, "处方", hash("3"), hash("4"));
        SdkManager.getInstance().signFiles(host, serial, v, (GdcaResultListener) listener);
        pin("Abc123");
        assertEquals("ok 签署成功", await());
        assertEquals("signed", server.serialState(serial));
    }

    @Test
    public void signHashAndSignHashs() throws Exception {
        String v = keyed("1001", "Abc123");
        SdkManager.getInstance().signHash(host, hash("x"), v, (GdcaSignResultListener) listener);
        pin("Abc123");
        assertEquals("ok p7 1", await());
        assertTrue(verifies(p7s.get(0), hash("x")));

        SdkManager.getInstance().signHashs(host, Arrays.asList(hash("y"), hash("z")), v, (GdcaSignResultListener) listener);
        pin("Abc123");
        assertEquals("ok p7 2", await());
        assertTrue(verifies(p7s.get(0), hash("y")) && verifies(p7s.get(1), hash("z")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void caLogin() throws Exception {
        String v = keyed("1001", "Abc123");
        String task = server.addCaLoginTask(v, "OA系统");
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // without QR text the SDK's scanner opens: closed without a code it is a cancel; a gallery picture of the
        // code goes on as caLogin with the text, whose claim's confirmMsg is asked first
        SdkManager.getInstance().caLogin(host, v, (GdcaCALoginListener) listener);
        scan(scanner -> scanner.findViewById(com.branerio.sdk.qs.R.id.iv_return).performClick());
        assertEquals("err " + CaErrorCode.USER_CANCEL_CODE.getErrorCode() + " " + CaErrorCode.USER_CANCEL_CODE.getMsg(), await());
        SdkManager.getInstance().caLogin(host, v, (GdcaCALoginListener) listener);
        byte[] picture = QrScanTest.png("https://oa.example/caSdkLogin/claimRmTask?type=caSdkLogin&claimTaskId=" + task);
        scan(scanner -> QrScanTest.pick(scanner, "content://media/external/images/media/9", picture));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(app.alertpop.R.id.common_dialog_ok_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(app.alertpop.R.id.common_dialog_ok_btn).performClick();
        pin("Abc123");
        assertEquals("ok login OA系统", await());
        assertEquals(1, server.caTaskStatus(task));
    }

    @Test
    public void checkJpushAfterRegisterAndCancel() throws Exception {
        String v = voucher("1001");
        SdkManager.getInstance().registerJpush(host, v, "jp-1", (Listener) listener);
        await();
        SdkManager.getInstance().checkJpush(host, v, "jp-1", (Listener) listener);
        assertEquals("ok true", await());
        SdkManager.getInstance().cancelJpush(host, v, "jp-1", (Listener) listener);
        await();
        SdkManager.getInstance().checkJpush(host, v, "jp-1", (Listener) listener);
        assertEquals("ok false", await());
    }

    @Test
    public void wrongPinCancelAndMissingKey() throws Exception {
        String v = keyed("1001", "Abc123");
        // a wrong PIN leaves the dialog open with a tip; cancelling then ends the call, nothing is signed
        String serial = server.addSignSerial(v, "病历", hash("w"));
        SdkManager.getInstance().signFile(host, serial, v, (GdcaResultListener) listener);
        Dialog dialog = pin("Abc124");
        TextView tip = dialog.findViewById(ResourceIds.IdRes.tv_file_name);
        until(() -> CaErrorCode.PIN_MATCH_ERROR.getMsg().equals(tip.getText().toString()));
        assertTrue(dialog.isShowing() && result == null);
        dialog.findViewById(ResourceIds.IdRes.tv_cancel).performClick();
        assertEquals("err " + CaErrorCode.USER_CANCEL_CODE.getErrorCode() + " " + CaErrorCode.USER_CANCEL_CODE.getMsg(), await());
        assertEquals("waiting", server.serialState(serial));

        // the key is kept per voucher: under a new voucher there is none, though the server has the certificate
        SdkManager.getInstance().signHash(host, hash("x"), voucher("1001"), (GdcaSignResultListener) listener);
        assertEquals("err " + CaErrorCode.CERT_NOT_EXIST.getErrorCode() + " " + CaErrorCode.CERT_NOT_EXIST.getMsg(), await());
        // the key gone while the PIN dialog is open
        SdkManager.getInstance().signFile(host, serial, v, (GdcaResultListener) listener);
        Dialog open = newPinDialog();
        for (java.io.File f : new java.io.File(application.getFilesDir(), "key/" + v).listFiles()) {
            f.delete();
        }
        type(open, "Abc123");
        assertEquals("err " + CaErrorCode.PIN_LOST_ERROR.getErrorCode() + " " + CaErrorCode.PIN_LOST_ERROR.getMsg(), await());
    }

    /** A voucher for the work number, as the SDK gets it (cert/prepareWithBizNo). */
    private String voucher(String bizNo) throws Exception {
        SdkManager.getInstance().getVoucherId(host, bizNo, (GdcaResultListener) listener);
        return await().substring(3);
    }

    /** A voucher whose key (under pin + device id) and partner certificate are made the way the SDK makes them. */
    private String keyed(String bizNo, String pin) throws Exception {
        String v = voucher(bizNo);
        SdkManager.setVoucherId(v);
        SdkManager.setSmsCodeValidUuid(null);
        final String[] uuid = {null};
        new KeyManager(new KeyManager.KeyListener() {
            @Override
            public void onKeyResult(String publicKey) {
                try {
                    CertApi.issueCertPartner(application, publicKey, new RequestCallBack() {
                        @Override
                        public void onSuccess(ResponseContent body) throws org.json.JSONException {
                            uuid[0] = new JSONObject(body.getContent()).getString("uuid");
                            KeyManager.renameTempKey(application, uuid[0]);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                        }

                        @Override
                        public void onError(int code, okhttp3.Call call, Exception e) {
                        }
                    });
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onSignResult(String signature) {
            }
        }).generateKey(application, pin);
        until(() -> KeyManager.hasKeyFile(application, uuid[0]));
        return v;
    }

    /** The SDK's scanner as caLogin opens it (permission screen, then scanner); what it ends with goes back. */
    private void scan(Consumer<CaptureActivity> use) throws Exception {
        ActivityController<PermisionActivity> gate = Robolectric.buildActivity(PermisionActivity.class, started()).setup();
        Intent intent = shadowOf(gate.get()).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        use.accept(scanner);
        until(scanner::isFinishing);
        shadowOf(gate.get()).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private Dialog newPinDialog() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() instanceof PinInputDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != lastPin);
        return lastPin = ShadowDialog.getLatestDialog();
    }

    private void type(Dialog d, String pin) {
        ((EditText) d.findViewById(ResourceIds.IdRes.et_login_password)).setText(pin);
        d.findViewById(ResourceIds.IdRes.tv_sure).performClick();
    }

    private Dialog pin(String pin) throws Exception {
        Dialog d = newPinDialog();
        type(d, pin);
        return d;
    }

    private Intent started() throws Exception {
        Intent[] intent = {null};
        until(() -> (intent[0] = shadowOf(host).getNextStartedActivity()) != null);
        return intent[0];
    }

    private String await() throws Exception {
        until(() -> result != null);
        String r = result;
        result = null;
        return r;
    }

    /** Runs the main looper until the condition holds (up to about 60 s). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 1000 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(met);
    }

    private static String hash(String text) throws Exception {
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** The P7 is detached SignedData over the hash, signed by the key of the certificate it carries. */
    private static boolean verifies(SignP7 p7, String hashB64) throws Exception {
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(Base64.decode(hashB64, Base64.NO_WRAP)),
                Base64.decode(p7.getP7(), Base64.NO_WRAP));
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(
                (org.bouncycastle.cert.X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next()));
    }

    private class Listener implements GdcaResultListener, GdcaSignResultListener, GdcaCALoginListener, ResultCallback<ResponseContent> {
        @Override
        public void onResultError(int errorCode, String msg) {
            result = "err " + errorCode + " " + msg;
        }

        @Override
        public void onError(int errorCode, String msg) {
            onResultError(errorCode, msg);
        }

        @Override
        public void onSuccess(ResponseContent body) {
            result = "ok " + body.getContent();
        }

        @Override
        public void onResultSuccess(String msg) {
            result = "ok " + msg;
        }

        @Override
        public void onResultSuccess(List<SignP7> list) {
            p7s = list;
            result = "ok p7 " + list.size();
        }

        @Override
        public void onResultSuccess(CaTaskData.GD_CaLogin caLogin) {
            result = "ok login " + caLogin.getSignTitle();
        }
    }
}

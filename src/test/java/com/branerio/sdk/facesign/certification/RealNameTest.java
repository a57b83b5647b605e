package com.branerio.sdk.facesign.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.branerio.app.base.App;
import com.branerio.face.CameraLivingActivity;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.activate.ComfireWorkerInfoActivity;
import com.branerio.sdk.facesign.easywebank.UploadVideoService;
import com.branerio.sdk.facesign.identity.GdcaIdentityCompareListener;
import com.branerio.sdk.facesign.identity.GdcaIdentityOcrListener;
import com.branerio.sdk.facesign.identity.PermisionActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.IDInfoModel;
import com.branerio.sdk.facesign.model.IdentityInfo;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinSMSActivity;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import backend.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ServerTest.PhotoCamera.class)
public class RealNameTest extends ServerTest {

    private static final String FRONT = "{\"name\":\"%s\",\"sex\":\"男\",\"certid\":\"11010519900101001X\",\"address\":\"北京市\",\"birthday\":\"1990-01-01\",\"fork\":\"汉\"}";
    private static final String BACK = "{\"issue_authority\":\"北京市公安局\",\"vaild_priod\":\"2020.01.01-2040.01.01\"}";
    private String result;

    @Test
    public void certifiesWithIdCardAndFace() throws Exception {
        PictureUploadActivity upload = bothSides(requestAuth("孙七"), "孙七");
        upload.findViewById(R.id.btn_next).performClick();
        InputConfirmActivity confirm = open(InputConfirmActivity.class);
        assertEquals("11010519900101001X", ((TextView) confirm.findViewById(R.id.et_identity)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        String shown = dialog();
        assertTrue(shown, shown.contains("孙七") && shown.contains("11010519900101001X"));
        // comparisonId passed: the local liveness check, whose video goes to checkPerson
        CameraLivingActivity living = live();
        for (int i = 0; i < 200 && living.findViewById(com.branerio.face.R.id.complete_button).getVisibility() != 0; i++) {
            pump();
        }
        living.findViewById(com.branerio.face.R.id.complete_button).performClick();
        // certified: the set-up goes on to the SMS check
        open(PinSMSActivity.class);
        assertTrue(upload.isFinishing() && confirm.isFinishing());
        // the video, renamed to its storeUuid, is stored by the upload job and then deleted
        File[] stored = living.getExternalFilesDir("video").listFiles((d, n) -> n.matches("[0-9a-f]{32}\\.mp4"));
        assertEquals(1, stored.length);
        Intent work = new Intent().putExtra("storeUuid", stored[0].getName().replace(".mp4", "")).putExtra("videoPath", stored[0].getPath());
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(UploadVideoService.class).create().get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work));
        assertFalse(stored[0].exists());
    }

    @Test
    public void wrongSideAndOtherNameAreRefused() throws Exception {
        PictureUploadActivity upload = requestAuth("周八");
        pick(upload, R.id.rl_fron, card(BACK, false));
        assertEquals("请上传正确的身份证人像面", dialog());
        assertFalse(upload.frontValid);
        // the card's name is not the bound account's
        File front = card(String.format(FRONT, "吴九"), false);
        IDInfoModel model = new IDInfoModel();
        model.setName("吴九");
        model.setCertid("11010519900101001X");
        InputConfirmActivity.start(upload, model, front.getPath(), new PersonAuthInfo());
        InputConfirmActivity confirm = open(InputConfirmActivity.class);
        // the camera refused: a dialog that leads to the app's settings
        shadowOf(confirm.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        confirm.findViewById(R.id.confirm_btn).performClick();
        confirm.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialog().endsWith("去设置?"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(confirm.getApplication()).getNextStartedActivity().getAction());
        // a timed-out comparison asks whether to send it again
        new VerifyRequestCallback(confirm, "吴九", model.getCertid()).onTimeout(false, "");
        assertEquals(confirm.getString(R.string.timeout_msg), dialog());
        shadowOf(confirm.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        confirm.findViewById(R.id.confirm_btn).performClick();
        dialog();
        assertEquals("实名信息不一致", dialog());
        assertTrue(confirm.isFinishing() && upload.isFinishing());
    }

    /** An interrupted permission request (no results) offers the settings, not the upload page. */
    @Test
    public void interruptedPermissionRequestOpensNothing() throws Exception {
        PermisionActivity perm = Robolectric.buildActivity(PermisionActivity.class).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(perm).getNextStartedActivity().getAction());
        perm.onRequestPermissionsResult(4, new String[0], new int[0]);
        assertEquals(null, shadowOf(perm).getNextStartedActivity());
        assertEquals(perm.getString(R.string.tip_handsign_permisson), dialog());
    }

    @Test
    public void malformedFrontReplyClearsEarlierFront() throws Exception {
        PictureUploadActivity upload = requestAuth("郑十五");
        upload.frontValid = true;
        ResponseContent reply = new ResponseContent();
        reply.setContent("[]");
        new FrontOcrCallback(upload, "").onSuccess(reply);
        assertEquals("请上传正确的身份证人像面", dialog());
        assertFalse(upload.frontValid);
    }

    @Test
    public void confirmScreenFromAuthInfoAlone() throws Exception {
        PersonAuthInfo info = new PersonAuthInfo();
        ReflectionHelpers.setField(info, "personName", "郑十四");
        ReflectionHelpers.setField(info, "idNo", "11010519900101001X");
        InputConfirmActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), null, null, info);
        InputConfirmActivity confirm = open(InputConfirmActivity.class);
        assertEquals("郑十四", ((TextView) confirm.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void idCardCameraShutter() throws Exception {
        PictureUploadActivity upload = requestAuth("韩十三");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        upload.findViewById(R.id.rl_fron).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent start = shadowOf(upload).getNextStartedActivityForResult().intent;
        OcrCameraActivity camera = Robolectric.buildActivity(OcrCameraActivity.class, start).setup().get();
        SurfaceView preview = camera.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(preview.getHolder());
        }
        PhotoCamera.photo = Files.readAllBytes(card(String.format(FRONT, "韩十三"), false).toPath());
        camera.findViewById(R.id.iv_take).performClick();
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            pump();
        }
        Intent photo = shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(photo.getBooleanExtra("check", false) && photo.getIntExtra("type", -1) == 0);
        // the picture goes back to the ID-card screen, which reads it
        shadowOf(upload).receiveResult(start, Activity.RESULT_OK, photo);
        for (int i = 0; i < 200 && !upload.frontValid; i++) {
            pump();
        }
        assertTrue(upload.frontValid);
    }

    @Test
    public void ocrAndCompareThroughSdk() throws Exception {
        bind("冯十", null);
        Application app = RuntimeEnvironment.getApplication();
        String front = Base64Utils.encodeFile(card(String.format(FRONT, "冯十"), false));
        SdkManager.getInstance().ocrIdentity(app, 0, front, new Listener());
        assertEquals("ocr 冯十 11010519900101001X", await());
        SdkManager.getInstance().ocrIdentity(app, 0, Base64Utils.encodeFile(card(BACK, false)), new Listener());
        assertTrue(result, await().contains("解析失败"));
        SdkManager.getInstance().identityCompare(app, "冯十", "11010519900101001X", front, new Listener());
        assertEquals("ok 1", await());
        SdkManager.getInstance().identityCompare(app, "陈十一", "11010519900101001X", front, new Listener());
        assertEquals("err 1 姓名与身份证号不一致", await());
    }

    @Test
    public void ocrPicturesForBusinessNumber() throws Exception {
        String bizNum = "B" + System.nanoTime();
        bind("褚十二", bizNum);
        SdkManager.getInstance().ocrIdentityForPicture(Robolectric.buildActivity(Activity.class).setup().get(), bizNum, new Listener());
        open(PermisionActivity.class);
        PictureUploadActivity upload = bothSides(open(PictureUploadActivity.class), "褚十二");
        upload.findViewById(R.id.btn_next).performClick();
        assertEquals("ocr 褚十二 11010519900101001X", result);
        assertTrue(upload.isFinishing());
    }

    private String await() throws Exception {
        for (int i = 0; i < 200 && result == null; i++) {
            pump();
        }
        return result;
    }

    /** A new account of this name (and business number), bound on this device, with a camera and Do-Not-Disturb access. */
    private static String bind(String name, String bizNum) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo.clean(app);
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(server.addUser(name, "1350000" + System.nanoTime() % 10000, bizNum, 0, 0));
        info.setName(name);
        info.saveLocation(app);
        App.initSdk();
        return info.getRelBizNo();
    }

    /** A new account that needs real-name certification on the certificate set-up page: its start button calls requestAuth. */
    private PictureUploadActivity requestAuth(String name) throws Exception {
        bind(name, null);
        CloudBizInfo info = CloudBizInfo.getInstance(RuntimeEnvironment.getApplication());
        info.setType(0);
        info.setStatus(1);
        Robolectric.buildActivity(ComfireWorkerInfoActivity.class).setup().get().findViewById(R.id.bt_start).performClick();
        return open(PictureUploadActivity.class);
    }

    /** The SDK's identity listeners, written into result. */
    private class Listener implements GdcaIdentityOcrListener, GdcaIdentityCompareListener {
        Listener() {
            result = null;
        }

        public void onIdentityOcrSuccess(IdentityInfo info) {
            result = "ocr " + info.getName() + " " + info.getCertid();
        }

        public void onIdentityOcrError(int code, String msg) {
            result = "err " + code + " " + msg;
        }

        public void onIdentityCompareSuccess(String verifyResult) {
            result = "ok " + verifyResult;
        }

        public void onIdentityCompareError(int code, String msg) {
            result = "err " + code + " " + msg;
        }
    }

    /** An ID-card picture: its QR code holds the side's fields as JSON (the OCR stand-ins' rule); big: a 3 MB uncompressed PNG. */
    private static File card(String json, boolean big) throws Exception {
        int n = big ? 900 : 300;
        BitMatrix m = new QRCodeWriter().encode(json, BarcodeFormat.QR_CODE, n, n, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(n * 4 / 3, n, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n * 4 / 3; x++) {
                img.setRGB(x, y, x < n && m.get(x, y) ? 0 : 0xffffff);
            }
        }
        File f = File.createTempFile("card", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageWriter png = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam param = png.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(big ? 1f : 0f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            png.setOutput(out);
            png.write(null, new IIOImage(img, null, null), param);
        }
        return f;
    }

    /** Taps a side, chooses the album and returns the picture from it. */
    private static void pick(PictureUploadActivity upload, int side, File picture) throws Exception {
        upload.findViewById(side).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        for (int i = 0; i < 10; i++) {
            pump();
        }
    }

    /** Both sides of this person's card from the album, read by the server (the big front is compressed first). */
    private static PictureUploadActivity bothSides(PictureUploadActivity upload, String name) throws Exception {
        File front = card(String.format(FRONT, name), true);
        assertTrue(front.length() > 600 * 1024);
        pick(upload, R.id.rl_fron, front);
        pick(upload, R.id.rl_back, card(BACK, false));
        for (int i = 0; i < 200 && !(upload.frontValid && upload.backValid); i++) {
            pump();
        }
        return upload;
    }

}

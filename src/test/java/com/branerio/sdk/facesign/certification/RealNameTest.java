package com.branerio.sdk.facesign.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.branerio.app.base.App;
import com.branerio.face.CameraLivingActivity;
import com.branerio.face.FacePermisionActivity;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.easywebank.UploadVideoService;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.IDInfoModel;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.camera.CameraInstance;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    private static final String FRONT = "{\"name\":\"%s\",\"sex\":\"男\",\"certid\":\"11010519900101001X\",\"address\":\"北京市\",\"birthday\":\"1990-01-01\",\"fork\":\"汉\"}";
    private static final String BACK = "{\"issue_authority\":\"北京市公安局\",\"vaild_priod\":\"2020.01.01-2040.01.01\"}";
    private static BackendServer server;
    private String result;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(Integer.getInteger("server.port", 18080));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void certifiesWithIdCardAndFace() throws Exception {
        PictureUploadActivity upload = requestAuth("孙七");
        pick(upload, R.id.rl_fron, card(String.format(FRONT, "孙七")));
        pick(upload, R.id.rl_back, card(BACK));
        for (int i = 0; i < 200 && !(upload.frontValid && upload.backValid); i++) {
            pump();
        }
        upload.findViewById(R.id.btn_next).performClick();
        InputConfirmActivity confirm = Robolectric.buildActivity(InputConfirmActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get();
        assertEquals("11010519900101001X", ((TextView) confirm.findViewById(R.id.et_identity)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        assertEquals("孙七 11010519900101001X", dialog().replaceAll("\\s+", " ").replaceAll(".*(孙七).*(1101\\S*X).*", "$1 $2"));
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            pump();
            next = shadowOf(confirm).getNextStartedActivity();
        }
        // comparisonId passed: the local liveness check, whose video goes to checkPerson
        CameraLivingActivity living = live(next);
        for (int i = 0; i < 200 && living.findViewById(com.branerio.face.R.id.complete_button).getVisibility() != 0; i++) {
            pump();
        }
        living.findViewById(com.branerio.face.R.id.complete_button).performClick();
        pump();
        assertTrue(result, result.startsWith("ok android"));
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
        pick(upload, R.id.rl_fron, card(BACK));
        assertEquals("请上传正确的身份证人像面", dialog());
        assertFalse(upload.frontValid);
        // the card's name is not the bound account's
        File front = card(String.format(FRONT, "吴九"));
        IDInfoModel model = new IDInfoModel();
        model.setName("吴九");
        model.setCertid("11010519900101001X");
        InputConfirmActivity.start(upload, model, front.getPath(), new PersonAuthInfo());
        InputConfirmActivity confirm = Robolectric.buildActivity(InputConfirmActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.confirm_btn).performClick();
        dialog();
        assertEquals("err " + com.branerio.sdk.facesign.CaErrorCode.OTHER_ERROR.getErrorCode() + " 实名信息不一致", result);
        assertTrue(confirm.isFinishing() && upload.isFinishing());
    }

    /** A new account of this name, bound on this device; requestAuth opens the ID-card screen. */
    private PictureUploadActivity requestAuth(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo.clean(app);
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(server.addUser(name, "1350000" + System.nanoTime() % 10000, null, 0, 0));
        info.setName(name);
        info.saveLocation(app);
        App.initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().requestAuth(host, null, new GdcaResultListener() {
            public void onResultSuccess(String msg) {
                result = "ok " + msg;
            }

            public void onResultError(int code, String msg) {
                result = "err " + code + " " + msg;
            }
        });
        return Robolectric.buildActivity(PictureUploadActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** An ID-card picture: its QR code holds the side's fields as JSON (the OCR stand-ins' rule). */
    private static File card(String json) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(json, BarcodeFormat.QR_CODE, 300, 300, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                img.setRGB(x, y, x < 300 && m.get(x, y) ? 0 : 0xffffff);
            }
        }
        File f = File.createTempFile("card", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(img, "png", f);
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

    /** Waits for the SDK's message dialog, presses its button and returns its text. */
    private static String dialog() throws Exception {
        Dialog d = null;
        for (int i = 0; i < 200 && (d == null || !d.isShowing() || d.findViewById(app.alertpop.R.id.common_dialog_content_text) == null); i++) {
            pump();
            d = ShadowDialog.getLatestDialog();
        }
        String text = ((TextView) d.findViewById(app.alertpop.R.id.common_dialog_content_text)).getText().toString();
        d.findViewById(app.alertpop.R.id.common_dialog_ok_btn).performClick();
        pump();
        return text;
    }

    /** FacePermisionActivity → CameraLivingActivity: a face and three actions; the recording gets a thumbnail frame. */
    private static CameraLivingActivity live(Intent gate) throws Exception {
        assertEquals(FacePermisionActivity.class.getName(), gate.getComponent() == null ? gate.toString() : gate.getComponent().getClassName());
        Activity perm = Robolectric.buildActivity(FacePermisionActivity.class, gate).setup().get();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        CameraLivingActivity living = Robolectric.buildActivity(CameraLivingActivity.class, shadowOf(perm).getNextStartedActivity()).setup().get();
        byte[] face = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < face.length; i++) {
            face[i] = (byte) (i % 640 < 320 ? 40 : 200);
        }
        for (int step = 0; step < 8; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step == 0 ? 4 : step == 1 ? 3 : 1));
            if (step == 2) {
                File dir = living.getExternalFilesDir("video");
                for (File f : dir.listFiles()) {
                    String dest = new File(dir, f.getName().replace(".mp4", "_480x640.mp4")).getPath();
                    ShadowMediaMetadataRetriever.addMetadata(dest, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
                    ShadowMediaMetadataRetriever.addMetadata(dest, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
                    ShadowMediaMetadataRetriever.addMetadata(dest, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
                    ShadowMediaMetadataRetriever.addFrame(dest, 1000000L, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
                }
            }
            ((ShadowCamera) shadowOf(CameraInstance.getInstance().getCameraDevice())).invokePreviewCallback(face);
        }
        return living;
    }

    private static void pump() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(5);
    }
}

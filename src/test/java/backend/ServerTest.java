package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import android.os.Looper;

import android.util.Base64;

import com.branerio.face.CameraLivingActivity;
import com.branerio.face.FacePermisionActivity;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinSMSActivity;
import com.branerio.sdk.facesign.utils.CryptoUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Call;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.camera.CameraInstance;

/**
 * Base of the tests that talk to the replacement server: starts it for the class, waits on the main looper, follows
 * the screens an activity starts, and sends the app's own requests.
 */
public abstract class ServerTest {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(Integer.getInteger("server.port", 18080));
    }

    /** The storage volume a device always has: LogUtil's log file asks for it (Environment.isExternalStorageManager). */
    @Before
    public void addStorageVolume() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Lets the main looper's clock run on a little, for screens that wait on delayed work. */
    protected static void pump() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    /** The next screen of this class started (by anyone), set up. */
    protected static <T extends Activity> T open(Class<T> screen) throws Exception {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            for (Intent n; next == null && (n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                next = n.getComponent() != null && n.getComponent().getClassName().equals(screen.getName()) ? n : null;
            }
            pump();
        }
        assertTrue(screen.getName(), next != null);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The host camera's shutter gives the picture the test holds up to it (Robolectric's gives none). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        public static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(photo, null);
        }
    }

    /**
     * The liveness screens as the SDK opens them (FacePermisionActivity → CameraLivingActivity): a face and the three
     * actions; the host cannot decode the recording, so its compressed copy gets a frame for the thumbnail.
     */
    protected static CameraLivingActivity live() throws Exception {
        open(FacePermisionActivity.class);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        CameraLivingActivity living = open(CameraLivingActivity.class);
        byte[] face = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < face.length; i++) {
            face[i] = (byte) (i % 640 < 320 ? 40 : 200);
        }
        for (int step = 0; step < 8; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step == 0 ? 4 : step == 1 ? 3 : 1));
            if (step == 2) {
                compressedVideoFrames(living.getExternalFilesDir("video"));
            }
            shadowOf(CameraInstance.getInstance().getCameraDevice()).invokePreviewCallback(face);
        }
        return living;
    }

    /** The host cannot decode a recording: each compressed copy of the videos in dir gets a frame for its thumbnail. */
    public static void compressedVideoFrames(File dir) {
        for (File f : dir.listFiles()) {
            String dest = new File(dir, f.getName().replace(".mp4", "_480x640.mp4")).getPath();
            ShadowMediaMetadataRetriever.addMetadata(dest, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
            ShadowMediaMetadataRetriever.addMetadata(dest, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            ShadowMediaMetadataRetriever.addMetadata(dest, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(dest, 1000000L, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        }
    }

    /** A picture file of a QR code holding the text. */
    protected static File qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) qr.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File frame = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return frame;
    }

    /** The host's MediaStore gives a blank picture; this one decodes the picked stream as the device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryShadow {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Waits for a message dialog, presses its OK button and returns its text. */
    protected static String dialog() throws Exception {
        Dialog[] d = new Dialog[1];
        await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(app.alertpop.R.id.common_dialog_content_text) != null);
        String text = ((TextView) d[0].findViewById(app.alertpop.R.id.common_dialog_content_text)).getText().toString();
        d[0].findViewById(app.alertpop.R.id.common_dialog_ok_btn).performClick();
        return text;
    }

    /** The code the server logged for the SMS screen's request, once its reply (the uuid) is in. */
    protected static String smsCode(PinSMSActivity sms) throws Exception {
        await(() -> !"".equals(ReflectionHelpers.getField(sms, "smsUuid")));
        return BackendServer.lastSmsCode(ReflectionHelpers.getField(sms, "smsUuid"));
    }

    /** The next screen the activity starts, created. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The next intent the activity starts, which must be for this screen. */
    protected static Intent started(Activity from, Class<?> type) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /** One of the app's requests, sent with the given callback. */
    public interface Request {
        void send(RequestCallBack cb) throws Exception;
    }

    /** Sends a request through the app's own API and returns the answer's code. */
    protected static int call(Request request) throws Exception {
        final int[] code = {-1};
        request.send(new RequestCallBack() {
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
        return code[0];
    }

    /** The PIN as the app sends it: RSA with the bundled public key, Base64. */
    protected static String pinEnc(String pin) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("public.key");
        byte[] key = new byte[in.available()];
        in.read(key);
        in.close();
        return Base64.encodeToString(CryptoUtils.encrypt(pin.getBytes(), key), Base64.NO_WRAP);
    }

    /** A deposit certificate under pin for the account (deposit/cert/issueNew), as the PIN setting leaves it. */
    protected static void issueCert(String relBizNo, String pin) throws Exception {
        assertEquals(0, call(cb -> SignRequests.issueCert(RuntimeEnvironment.getApplication(), relBizNo, pinEnc(pin), "0", cb)));
    }
}

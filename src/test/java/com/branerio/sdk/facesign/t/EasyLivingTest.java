package com.branerio.sdk.facesign.t;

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
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.branerio.app.base.App;
import com.branerio.face.CameraLivingActivity;
import com.branerio.face.R;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.easywebank.UploadVideoService;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

import backend.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EasyLivingTest extends ServerTest {

    private String result;

    @Test
    public void livingDetectPassesAndVideoIsStored() throws Exception {
        // the caller's photo is the face the camera shows (a blank frame's thumbnail)
        CameraLivingActivity living = check("蒋一", Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        living.findViewById(R.id.complete_button).performClick();
        assertTrue(result, result.startsWith("ok android"));
        File[] stored = living.getExternalFilesDir("video").listFiles((d, n) -> n.matches("[0-9a-f]{32}\\.mp4"));
        assertEquals(1, stored.length);
        Intent work = new Intent().putExtra("storeUuid", stored[0].getName().replace(".mp4", "")).putExtra("videoPath", stored[0].getPath());
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(UploadVideoService.class).create().get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work));
        assertFalse(stored[0].exists());
    }

    @Test
    public void anotherFaceIsRefused() throws Exception {
        int[] px = new int[48 * 64];
        for (int i = 0; i < px.length; i++) {
            px[i] = i % 48 < 24 ? 0xff000000 : 0xffffffff;
        }
        CameraLivingActivity living = check("沈二", Bitmap.createBitmap(px, 48, 64, Bitmap.Config.ARGB_8888));
        assertEquals("人脸比对不通过", ((TextView) living.findViewById(R.id.reason)).getText().toString());
        assertEquals(View.VISIBLE, living.findViewById(R.id.retry_button).getVisibility());
        assertEquals(null, result);
    }

    @Test
    public void doNotDisturbAccessIsAskedFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        start("杨三", Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        Dialog d = null;
        for (int i = 0; i < 200 && (d == null || d.findViewById(app.alertpop.R.id.common_dialog_content_text) == null); i++) {
            pump();
            d = ShadowDialog.getLatestDialog();
        }
        assertEquals(d.getContext().getString(com.branerio.sdk.facesign.R.string.tip_not_disturb),
                ((TextView) d.findViewById(app.alertpop.R.id.common_dialog_content_text)).getText().toString());
        d.findViewById(app.alertpop.R.id.common_dialog_cancel_btn).performClick();
        assertEquals("err " + CaErrorCode.USER_CANCEL_CODE.getErrorCode() + " " + CaErrorCode.USER_CANCEL_CODE.getMsg(), result);
    }

    /** easyLivingCheck for a new account's business number and this photo, through the three actions to the verdict page. */
    private CameraLivingActivity check(String name, Bitmap photo) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        start(name, photo);
        CameraLivingActivity living = live();
        for (int i = 0; i < 200 && living.findViewById(R.id.result_layout).getVisibility() != View.VISIBLE; i++) {
            pump();
        }
        return living;
    }

    /** easyLivingCheck for a new account's business number and this photo. */
    private void start(String name, Bitmap photo) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        App.initSdk();
        String bizNum = "E" + System.nanoTime();
        server.addUser(name, "1340000" + System.nanoTime() % 10000, bizNum, 1, 3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        SdkManager.getInstance().easyLivingCheck(Robolectric.buildActivity(Activity.class).setup().get(), bizNum,
                Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), name, "11010519900101001X", new GdcaResultListener() {
                    public void onResultSuccess(String msg) {
                        result = "ok " + msg;
                    }

                    public void onResultError(int code, String msg) {
                        result = "err " + code + " " + msg;
                    }
                });
    }

}

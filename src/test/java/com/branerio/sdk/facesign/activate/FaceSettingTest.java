package com.branerio.sdk.facesign.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.PersonActivity;
import com.branerio.app.base.App;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.FaceApi;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.utils.FinalPermissionUtils;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

import backend.ServerTest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ServerTest.PhotoCamera.class)
public class FaceSettingTest extends ServerTest {

    private String result;

    @Test
    public void facePhotoAndMaskImageSetWithPin() throws Exception {
        bind("郑一", "123456");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        person.findViewById(cn.com.branerio.hospital.R.id.rl_face).performClick();
        FaceSettingActivity setting = open(FaceSettingActivity.class);
        await(() -> setting.findViewById(R.id.btn_face_mask).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.line_preview).getVisibility());
        // the photo (face/saveOrUpdate): back on the setting page, which shows it
        FaceSettingActivity again = collect(setting, R.id.btn_sure, "123456");
        await(() -> again.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.text_update), ((TextView) again.findViewById(R.id.btn_sure)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.rl_face_mask).getVisibility());
        // the mask image (standarImg/addOrModify, with the PIN)
        FaceSettingActivity third = collect(again, R.id.btn_face_mask, "123456");
        await(() -> third.findViewById(R.id.rl_face_mask).getVisibility() == View.VISIBLE);
    }

    /** A setting button: the agreement, the front camera, the PIN, the finish page; returns the setting page it opens. */
    private static FaceSettingActivity collect(FaceSettingActivity setting, int button, String pinCode) throws Exception {
        Thread.sleep(600);
        setting.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        shoot(face(true));
        FacePhotoCollectActivity collect = open(FacePhotoCollectActivity.class);
        Thread.sleep(600);
        collect.findViewById(R.id.btn_sure).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_login_password)).setText(pinCode);
        pin.findViewById(R.id.tv_sure).performClick();
        FinishSettingPhotoActivity finish = open(FinishSettingPhotoActivity.class);
        assertTrue(collect.isFinishing());
        finish.findViewById(R.id.bt_confirm).performClick();
        return open(FaceSettingActivity.class);
    }

    @Test
    public void faceInsteadOfPinAndFailedCompare() throws Exception {
        String me = bind("王一", "654321");
        byte[] photo = face(true);
        assertEquals(0, call(cb -> FaceApi.saveOrUpdateFace(RuntimeEnvironment.getApplication(), Base64.encodeToString(photo, Base64.NO_WRAP), cb)));
        // no PIN typed yet on this device: the face button asks for the PIN first
        Dialog pin = authorize(me);
        pin.findViewById(R.id.btn_faceSwiping).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_first_no_pin), ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(R.id.et_login_password)).setText("654321");
        pin.findViewById(R.id.tv_sure).performClick();
        await(() -> "ok 授权成功".equals(result));
        // now the face stands in for the PIN
        pin = authorize(me);
        Thread.sleep(600);
        pin.findViewById(R.id.btn_faceSwiping).performClick();
        FaceSwipingActivity swiping = shoot(photo);
        await(() -> "ok 授权成功".equals(result));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(swiping.isFinishing());
        // another face (the dialog now opens the camera itself): the compare fails and the message is shown
        authorize(me);
        shoot(face(false));
        await(() -> ShadowDialog.getLatestDialog().findViewById(app.alertpop.R.id.common_dialog_content_text) != null);
        assertEquals("人脸比对失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(app.alertpop.R.id.common_dialog_content_text)).getText().toString());
        assertEquals(null, result);
    }

    /** The screen reused with another mode takes the new intent's mode: mode 1 is the face check. */
    @Test
    public void reusedSwipingScreenTakesTheNewMode() throws Exception {
        bind("钱三", "135790");
        ActivityController<FaceSwipingActivity> swiping = Robolectric.buildActivity(FaceSwipingActivity.class, new Intent().putExtra("type", 0)).setup();
        assertEquals("采集生活照", ((TextView) swiping.get().findViewById(R.id.tv_title)).getText().toString());
        swiping.newIntent(new Intent().putExtra("type", 1));
        assertEquals("人脸检测", ((TextView) swiping.get().findViewById(R.id.tv_title)).getText().toString());
    }

    /** The permission screen recreated (turned) while the system prompt shows: the grant still reaches the caller. */
    @Test
    public void permissionGrantReachesTheCallerAfterTheRequestScreenIsRecreated() throws Exception {
        final String[] answer = {null};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinalPermissionUtils.requestPermissions(host, FinalPermissionUtils.CAMERA_PERMISSIONS, new FinalPermissionUtils.PermissionListener() {
            public void onGranted() {
                answer[0] = "granted";
            }

            public void onDenied() {
                answer[0] = "denied";
            }
        });
        ActivityController<FinalPermissionUtils.RequestPermissionsActivity> request =
                Robolectric.buildActivity(FinalPermissionUtils.RequestPermissionsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        request.recreate();
        int code = shadowOf(request.get()).getLastRequestedPermission().requestCode;
        request.get().onRequestPermissionsResult(code, FinalPermissionUtils.CAMERA_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", answer[0]);
    }

    /** SdkManager.authorize with the face option; returns its PIN dialog. */
    private Dialog authorize(String relBizNo) throws Exception {
        result = null;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().authorize(host, relBizNo, true, new GdcaResultListener() {
            public void onResultSuccess(String msg) {
                result = "ok " + msg;
            }

            public void onResultError(int code, String msg) {
                result = "err " + code + " " + msg;
            }
        });
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_faceSwiping).getVisibility() == View.VISIBLE);
        return ShadowDialog.getLatestDialog();
    }

    /** The FaceSwipingActivity opened from here: its preview runs and the shutter takes this photo. */
    private static FaceSwipingActivity shoot(byte[] photo) throws Exception {
        FaceSwipingActivity swiping = open(FaceSwipingActivity.class);
        SurfaceView view = swiping.findViewById(R.id.mSurfaceView);
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(view.getHolder());
        }
        PhotoCamera.photo = photo;
        Thread.sleep(600);
        swiping.findViewById(R.id.btn_takePhoto).performClick();
        return swiping;
    }

    /** A camera picture, dark in the top-left and bottom-right quarters (one face) or in the others; the app's turn and mirror keep it. */
    private static byte[] face(boolean one) {
        int[] px = new int[320 * 240];
        for (int i = 0; i < px.length; i++) {
            boolean dark = ((i % 320 < 160) == (i / 320 < 120)) == one;
            px[i] = dark ? 0xff202020 : 0xffe0e0e0;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, 320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A bound account with a deposit certificate under pin and a front camera. */
    private static String bind(String name, String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        String relBizNo = server.addUser(name, "1360000" + System.nanoTime() % 10000, null, 1, 3);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo.clean(app);
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(relBizNo);
        info.setName(name);
        info.saveLocation(app);
        App.initSdk();
        issueCert(relBizNo, pin);
        return relBizNo;
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}

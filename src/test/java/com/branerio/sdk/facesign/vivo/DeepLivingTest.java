package com.branerio.sdk.facesign.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerio.app.base.App;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyActivity;
import com.webank.wbcloudfaceverify2.ui.detect.CameraController;

import backend.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeepLivingTest extends ServerTest {

    private String result;

    @Test
    public void deepLivingCheckSucceeds() throws Exception {
        FaceVerifyActivity face = start("张三", null);
        View preview = face.getFragmentManager().findFragmentByTag("FaceRecordFragment").getView().findViewById(R.id.previewLayout);
        View space = (View) preview.getParent();
        assertTrue("the preview fits its space", preview.getWidth() <= space.getWidth() && preview.getHeight() <= space.getHeight());
        View done = record(face).findViewById(R.id.complete_button);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        waitResult();
        assertTrue(result, result.startsWith("ok WB"));
        assertFalse(server.vivoCancelled("张三"));
    }

    @Test
    public void failedCompareAndCancel() throws Exception {
        // bizNo 1001 belongs to 张三: the compare fails, the result page's exit reports 10000, no cancel
        FaceVerifyActivity face = start("李四", "1001");
        record(face).findViewById(R.id.exit_button).performClick();
        waitResult();
        assertEquals("err 10000 姓名与身份信息不符", result);
        assertFalse(server.vivoCancelled("李四"));

        // back on the record page: vivoCancel and the cancel code
        face = start("王五", null);
        Fragment page = face.getFragmentManager().findFragmentByTag("FaceRecordFragment");
        ((ViewGroup) page.getView().findViewById(R.id.wbcf_title_bar)).getChildAt(0).performClick();
        waitResult();
        assertEquals("err 22000 左上角返回键：用户验证中取消", result);
        assertTrue(face.isFinishing());
        for (int i = 0; i < 500 && !server.vivoCancelled("王五"); i++) {
            pump();
        }
        assertTrue(server.vivoCancelled("王五"));

        // no Do-Not-Disturb access: a dialog, whose cancel ends the check
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationPolicyAccessGranted(false);
        check("王五", null);
        Dialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            pump();
            dialog = ShadowDialog.getLatestDialog();
        }
        dialog.findViewById(app.alertpop.R.id.common_dialog_cancel_btn).performClick();
        assertEquals("err 90002 用户取消操作", result);
    }

    @Test
    public void failureReasonWithOneSemicolonIsShown() throws Exception {
        FaceVerifyActivity face = start("张三", null);
        Bundle args = new Bundle();
        args.putString("faceMsg", "人脸比对不通过;请重试");
        args.putString("isRetry", "1");
        face.replaceFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, args);
        pump();
        View page = face.getFragmentManager().findFragmentByTag("FaceResultFragment").getView();
        assertEquals("人脸比对不通过", ((TextView) page.findViewById(R.id.reason)).getText().toString());
        assertEquals("请重试", ((TextView) page.findViewById(R.id.reason2)).getText().toString());
    }

    /** A Wi-Fi device with a front camera, Do-Not-Disturb access and the SDK set to the server's site. */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(0, 0, 2, 1, 640, 480, 30, 2, 1, 96000, 16000, 1));
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        App.initSdk();
    }

    /** Calls deepLivingCheck and returns the face screen it opens. */
    private FaceVerifyActivity start(String name, String bizNo) throws Exception {
        Activity host = check(name, bizNo);
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            pump();
            intent = shadowOf(host).getNextStartedActivity();
        }
        return Robolectric.buildActivity(FaceVerifyActivity.class, intent).setup().get();
    }

    private Activity check(String name, String bizNo) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        result = null;
        SdkManager.getInstance().deepLivingCheck(host, name, "11010519491231002X", bizNo, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String orderNo) {
                result = "ok " + orderNo;
            }

            @Override
            public void onResultError(int code, String msg) {
                result = "err " + code + " " + msg;
            }
        });
        return host;
    }

    /** Shows the camera a bright face on a dark ground until the video is taken and sent; returns the result page. */
    private View record(FaceVerifyActivity face) throws Exception {
        Fragment page = face.getFragmentManager().findFragmentByTag("FaceRecordFragment");
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) page.getView().findViewById(R.id.id_detection_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        CameraController recorder = ReflectionHelpers.getField(page, "recorder");
        Camera camera = null;
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.getField(recorder, "previewing"); i++) {
            if (camera == null && (camera = ReflectionHelpers.getField(recorder, "camera")) != null) {
                recorder.startPreview();
            }
            pump();
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 30);
        for (int y = size.height / 4; y < size.height * 3 / 4; y++) {
            Arrays.fill(frame, y * size.width + size.width / 3, y * size.width + size.width * 2 / 3, (byte) 200);
        }
        boolean written = false;
        for (int i = 0; i < 600; i++) {
            Fragment res = face.getFragmentManager().findFragmentByTag("FaceResultFragment");
            if (res != null && res.getView() != null) {
                return res.getView();
            }
            shadowOf(camera).invokePreviewCallback(frame);
            if (!written && recorder.getVideoPath() != null) {
                // Robolectric's MediaRecorder writes nothing: a 250 KB recording in its place
                try (FileOutputStream out = new FileOutputStream(recorder.getVideoPath())) {
                    out.write(new byte[250000]);
                }
                written = true;
            }
            pump();
        }
        throw new AssertionError("no result page");
    }

    private void waitResult() throws Exception {
        for (int i = 0; i < 500 && result == null; i++) {
            pump();
        }
    }

}

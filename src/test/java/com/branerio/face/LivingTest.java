package com.branerio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import backend.ServerTest;
import cn.cloudwalk.CloudwalkSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.wysaid.camera.CameraInstance;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LivingTest {

    private final StringBuilder log = new StringBuilder();

    @After
    public void reset() {
        CloudwalkSDK.ACTION_RESULT = "done";
    }

    @Test
    public void threeActionsGiveVideoThenResult() throws Exception {
        CameraLivingActivity act = start();
        face(true);
        idle(3);
        ServerTest.compressedVideoFrames(act.getExternalFilesDir("video"));
        for (int i = 0; i < 3; i++) {
            idle(1);
            face(true);
            idle(1);
        }
        for (int i = 0; i < 100 && log.indexOf("video") < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(log.toString(), log.toString().matches("video 2 b64 .*_480x640\\.mp4 "));
        // the caller's verdict: a failed compare offers a retry, a passed one the finish button
        act.verifyResult(0, "{\"compareMsg\":\"不是同一人\"}");
        assertEquals(View.VISIBLE, act.findViewById(R.id.retry_button).getVisibility());
        act.verifyResult(1, "");
        act.findViewById(R.id.complete_button).performClick();
        assertTrue(log.toString(), log.toString().endsWith("ok 1 "));
    }

    @Test
    public void noFaceAndTimeoutsEndInCancel() throws Exception {
        CameraLivingActivity act = start();
        // a blank frame is no face: a dialog whose "try again" restarts the check
        face(false);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.wbcf_verify_tips_noface), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(4);
        CloudwalkSDK.ACTION_RESULT = "timeout";
        face(true);
        idle(4);
        for (int i = 0; i < 4; i++) {
            face(true);
            idle(7);
        }
        d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.wbcf_verify_timeout_tips_active_detect), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("err 10003 ", log.toString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void retryDuringTheFaceAnimationWaitsForTheFaceCheck() {
        CameraLivingActivity act = start();
        face(true);
        face(false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.faceText).getVisibility());
    }

    @Test
    public void refusedPermissionEndsInCancel() {
        Activity gate = permissionScreen();
        ((FacePermisionActivity) gate).onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("err 10003 ", log.toString());
        assertTrue(gate.isFinishing());
    }

    /** checkFace → the permission screen → the camera screen, waiting 4 s for a face. */
    private CameraLivingActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity gate = permissionScreen();
        Intent cam = shadowOf(gate).getNextStartedActivity();
        assertTrue(gate.isFinishing());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        CameraLivingActivity act = Robolectric.buildActivity(CameraLivingActivity.class, cam).setup().get();
        idle(4);
        return act;
    }

    /** checkFace opens the permission screen. */
    private Activity permissionScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceSdkManager.getInstance().checkFace(host, new GdcaFaceResultListener() {
            public void onResultSuccess(int r) {
                log.append("ok ").append(r).append(' ');
            }

            public void onResultVideo(CameraLivingActivity a, int code, String b64, String path) {
                log.append("video ").append(code).append(b64.isEmpty() ? "" : " b64 ").append(path).append(' ');
            }

            public void onResultError(int code, String msg) {
                log.append("err ").append(code).append(' ').append(msg);
            }
        });
        Intent perm = shadowOf(host).getNextStartedActivity();
        assertEquals(FacePermisionActivity.class.getName(), perm.getComponent().getClassName());
        return Robolectric.buildActivity(FacePermisionActivity.class, perm).setup().get();
    }

    private static void face(boolean face) {
        byte[] b = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (face ? (i % 640 < 320 ? 40 : 200) : 128);
        }
        ShadowCamera cam = shadowOf(CameraInstance.getInstance().getCameraDevice());
        cam.invokePreviewCallback(b);
        ShadowLooper.idleMainLooper();
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }
}

package com.branerio.sdk.facesign.certification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.branerio.sdk.facesign.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class T13OcrSmokeTest {
    @Test
    @Config(qualifiers = "land")
    public void ocrCamera() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (int type = 0; type < 2; type++) {
            ActivityController<OcrCameraActivity> c = Robolectric.buildActivity(OcrCameraActivity.class,
                    new Intent().putExtra("type", type)).setup();
            OcrCameraActivity a = c.get();
            SurfaceView sv = a.findViewById(ResourceIds.IdRes.preview_view);
            a.surfaceCreated(sv.getHolder());
            assertTrue(a.getCameraManager().isOpen());
            Camera cam = ShadowCamera.getLastOpenedCamera();
            System.out.println("T13 type=" + type + " previewing=" + shadowOf(cam).isPreviewing() + " orientation=" + shadowOf(cam).getDisplayOrientation() + " handler=" + a.getOcrHandler());
            a.takePicture();
            ShadowLooper.idleMainLooper();
            c.pause().stop().destroy();
            assertFalse(a.getCameraManager().isOpen());
        }
    }
}

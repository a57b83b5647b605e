package com.branerio.sdk.qs.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.branerio.sdk.qs.QSManager;
import com.branerio.sdk.qs.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

    /** A 1200x1200 PNG (the loader samples it down by 6) holding text as a QR code, or blank. */
    public static byte[] png(String text) throws Exception {
        int side = 1200;
        int[] pixels = new int[side * side];
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = m != null && m.get(i % side, i / side) ? 0xFF000000 : 0xFFFFFFFF;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Clicks the gallery button and answers the picker with a content Uri holding the picture. */
    public static void pick(CaptureActivity scanner, String uri, byte[] picture) {
        scanner.findViewById(R.id.iv_local).performClick();
        Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(scanner.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(picture));
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void galleryPictureReachesListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final String[] got = new String[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QSManager.getInstance().requestQrcode(host, -1, obj -> got[0] = (String) obj[0]);
        ActivityController<PermisionActivity> gate =
                Robolectric.buildActivity(PermisionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Intent scan = shadowOf(gate.get()).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

        // a picture without a code: a hint, the scanner stays open
        pick(scanner, "content://media/external/images/media/1", png(null));
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("请识别正确的二维码或直接扫码！", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        assertNull(got[0]);

        String code = "url=http://127.0.0.1/&id=H01&secret=s3";
        pick(scanner, "content://media/external/images/media/2", png(code));
        for (int i = 0; i < 500 && !scanner.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(scanner.isFinishing());
        shadowOf(gate.get()).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(code, got[0]);
        assertTrue(gate.get().isFinishing());
    }
}

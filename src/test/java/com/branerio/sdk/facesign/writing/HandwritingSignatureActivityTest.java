package com.branerio.sdk.facesign.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.branerio.app.base.App;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.SignImageCallback;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.photo.PhotoSelectActivity;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.view.handwriting.HandWritingView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingSignatureActivityTest extends ServerTest {

    private final String[] result = new String[2];

    /** A caller asks the SDK for a handwritten signature of the account; the pad it opens, set up. */
    private HandwritingSignatureActivity openPad(String relBizNo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo.clean(app);
        CloudBizInfo.getInstance(app).setRelBizNo(relBizNo);
        CloudBizInfo.getInstance(app).saveLocation(app);
        App.initSdk();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().handwritingSign(caller, relBizNo, new SignImageCallback() {
            @Override
            public void onSuccess(String signBase64) {
                result[0] = signBase64;
            }

            @Override
            public void onError(int errorCode, String message) {
                result[1] = errorCode + " " + message;
            }
        });
        ShadowActivity.IntentForResult pad = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10002, pad.requestCode);
        return Robolectric.buildActivity(HandwritingSignatureActivity.class, pad.intent).setup().get();
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i < 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static int ink(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                n += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (d != null && d.isShowing()) {
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /**
     * Album → photo editor → save: raised contrast turns the grey paper transparent, the eraser
     * takes the right half of the line, the cropped ink is uploaded and the pad closes with it.
     */
    @Test
    public void photoFromAlbumIsEditedUploadedAndClosesThePad() throws Exception {
        String relBizNo = server.addUser("周九", "13900000099", "3099", 1, 3);
        HandwritingSignatureActivity hand = openPad(relBizNo);
        View photo = hand.findViewById(R.id.iv_photo);
        await(() -> photo.getVisibility() == View.VISIBLE);
        photo.performClick();
        ShadowActivity.IntentForResult select = shadowOf(hand).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        PhotoSelectActivity album = Robolectric.buildActivity(PhotoSelectActivity.class, select.intent).setup().get();

        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF989898);
        for (int x = 20; x < 180; x++) {
            for (int y = 45; y < 55; y++) {
                b.setPixel(x, y, 0xFF404040);
            }
        }
        File file = new File(hand.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(album.isFinishing());
        SignaturePhotoEditActivity edit = Robolectric.buildActivity(SignaturePhotoEditActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();

        ((SeekBar) edit.findViewById(R.id.sb_contrast)).setProgress(90);
        View mask = edit.findViewById(R.id.mv_edit);
        edit.findViewById(R.id.iv_eraser).performClick();
        stroke(mask, mask.getWidth() / 2f, mask.getHeight() / 2f, mask.getWidth(), mask.getHeight() / 2f);
        edit.findViewById(R.id.iv_save).performClick();
        await(hand::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hand).getResultCode());
        byte[] png = Base64.decode(result[0], Base64.NO_WRAP);
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(10, signature.getHeight());
        assertTrue(signature.getWidth() > 60 && signature.getWidth() < 90);
    }

    /** A tap with the pen leaves the pad blank, so save still asks for a signature. */
    @Test
    public void tapWithoutMovingIsNoSignature() throws Exception {
        HandwritingSignatureActivity hand = openPad(server.addUser("吴十", "13900000098", "3098", 1, 3));
        hand.findViewById(R.id.tool_setting).performClick();
        View pad = hand.findViewById(R.id.handwritingview);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 100, 0));
        hand.findViewById(R.id.signature_save).performClick();
        assertTrue(dialogShows(hand.getString(R.string.tip_write_hand_sign)));
    }

    /**
     * The pad's rules: extSetting "false" hides the extra tools, anything else shows them; an empty
     * pad is not saved; pen and brush draw, the eraser clears ink, clear empties the pad; a refused
     * upload keeps the pad open; back cancels.
     */
    @Test
    public void settingsEmptyPadEraserAndFailures() throws Exception {
        server.setExtSetting(false);
        HandwritingSignatureActivity hand = openPad("RBN-UNKNOWN");
        await(() -> !PreferencesHelper.getCommonBoolean(hand, "is_show", true));
        server.setExtSetting(true);
        int[] extras = {R.id.iv_camera, R.id.iv_photo, R.id.tool_setting, R.id.signature_eraser, R.id.color_blue};
        for (int id : extras) {
            assertEquals(View.GONE, hand.findViewById(id).getVisibility());
        }
        hand.loadShowSetting();
        await(() -> PreferencesHelper.getCommonBoolean(hand, "is_show", false));
        for (int id : extras) {
            assertEquals(View.VISIBLE, hand.findViewById(id).getVisibility());
        }

        hand.findViewById(R.id.signature_save).performClick();
        assertTrue(dialogShows(hand.getString(R.string.tip_write_hand_sign)));

        HandWritingView pad = hand.findViewById(R.id.handwritingview);
        hand.findViewById(R.id.tool_setting).performClick();
        stroke(pad, 100, 50, 300, 50);
        assertTrue(Color.alpha(pad.getBitmap().getPixel(200, 50)) > 0);
        hand.findViewById(R.id.maobi).performClick();
        hand.findViewById(R.id.color_blue).performClick();
        stroke(pad, 100, 100, 300, 100);
        assertEquals(Color.BLUE, pad.getBitmap().getPixel(200, 100));
        hand.findViewById(R.id.signature_eraser).performClick();
        stroke(pad, 80, 100, 320, 100);
        assertEquals(0, Color.alpha(pad.getBitmap().getPixel(200, 100)));
        hand.findViewById(R.id.signature_delall).performClick();
        assertFalse(pad.hasMoved());
        assertEquals(0, ink(pad.getBitmap()));

        hand.findViewById(R.id.maobi).performClick();
        stroke(pad, 100, 100, 300, 200);
        hand.findViewById(R.id.signature_save).performClick();
        await(() -> dialogShows("用户不存在"));
        assertFalse(hand.isFinishing());
        assertNull(result[0]);

        hand.findViewById(R.id.iv_back).performClick();
        assertTrue(hand.isFinishing());
        assertEquals("-1 用户取消", result[1]);
    }
}

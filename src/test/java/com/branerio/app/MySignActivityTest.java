package com.branerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.branerio.app.main.MainActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.writing.HandwritingSignatureActivity;

import backend.ServerTest;
import cn.com.branerio.hospital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySignActivityTest extends ServerTest {

    /** Reset on "my signature" opens the pad; a drawn stroke is saved, uploaded, and shown on return. */
    @Test
    public void resetDrawsSavesAndShowsTheNewSignature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String relBizNo = server.addUser("孙八", "13900000088", "3088", 1, 3);
        H5DataStore.setAgree(true);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo.clean(app);
        CloudBizInfo.getInstance(app).setRelBizNo(relBizNo);
        CloudBizInfo.getInstance(app).saveLocation(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.ll_my_sign).performClick();
        MySignActivity mine = Robolectric.buildActivity(MySignActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ImageView sign = mine.findViewById(R.id.iv_sign);
        mine.findViewById(R.id.rl_reset).performClick();
        ShadowActivity.IntentForResult pad = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(10002, pad.requestCode);

        HandwritingSignatureActivity hand = Robolectric.buildActivity(HandwritingSignatureActivity.class, pad.intent).setup().get();
        View view = hand.findViewById(com.branerio.sdk.facesign.R.id.handwritingview);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i < 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + i * 10, 100 + i * 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 300, 200, 0));
        hand.findViewById(com.branerio.sdk.facesign.R.id.signature_save).performClick();
        await(hand::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(hand).getResultCode());

        shadowOf(mine).receiveResult(pad.intent, Activity.RESULT_OK, null);
        await(() -> sign.getDrawable() instanceof BitmapDrawable);
        assertTrue(Color.alpha(((BitmapDrawable) sign.getDrawable()).getBitmap().getPixel(200, 150)) > 0);
    }
}

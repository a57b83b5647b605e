package com.branerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branerio.app.base.App;
import com.branerio.sdk.facesign.activate.SetupCertActivity;
import com.branerio.sdk.facesign.storage.H5DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.branerio.hospital.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void consentStartsServicesAndOpensCertSetup() {
        // consent installs the crash handler; LogUtil needs a storage volume on the host
        ShadowEnvironment.addExternalDir("sdcard");
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(App.getInstance().isReady());

        activity.findViewById(R.id.btn_agree).performClick();

        assertTrue(H5DataStore.isAgree());
        assertTrue(App.getInstance().isReady());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupCertActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

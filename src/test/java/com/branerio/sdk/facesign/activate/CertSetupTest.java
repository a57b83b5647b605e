package com.branerio.sdk.facesign.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.branerio.app.WelcomeActivity;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.pin.PinSMSActivity;
import com.branerio.sdk.facesign.pin.PinSettingActivity;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.writing.HandwritingSignatureActivity;

import java.util.concurrent.Callable;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CertSetupTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(Integer.getInteger("server.port", 18080));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The next screen the activity starts, created. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * First run: consent → setup → hospital search and choice → work number → SMS code from the
     * server's log → PIN twice (issueNew) → handwriting → finish screen, which reports success.
     */
    @Test
    public void firstRunSetsUpTheCertificate() throws Exception {
        H5DataStore.setAgree(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        SetupCertActivity setup = next(welcome, SetupCertActivity.class);
        setup.findViewById(R.id.bt_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(app.alertpop.R.id.common_dialog_cancel_btn).performClick();
        SearchListActivity search = next(setup, SearchListActivity.class);
        RecyclerView list = search.findViewById(R.id.rv_hospitallist);
        await(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) search.findViewById(R.id.et_hospital_name)).setText("中心");
        await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        WorkerIDInputActivity input = next(search, WorkerIDInputActivity.class);
        assertEquals(System.getProperty("sdk.site.url"), PreferencesHelper.getUrl(input));
        assertEquals("hosp-0002", PreferencesHelper.getUuid(input));

        ((EditText) input.findViewById(R.id.et_worker_id)).setText("1001");
        input.findViewById(R.id.bt_next).performClick();
        ComfireWorkerInfoActivity confirm = next(input, ComfireWorkerInfoActivity.class);
        String relBizNo = CloudBizInfo.getInstance(confirm).getRelBizNo();
        assertEquals("RBN10001", relBizNo);
        assertEquals("张*", ((TextView) confirm.findViewById(R.id.tv_name)).getText().toString());

        confirm.findViewById(R.id.bt_start).performClick();
        PinSMSActivity sms = next(confirm, PinSMSActivity.class);
        await(() -> BackendServer.lastSmsCode(relBizNo) != null);
        ((EditText) sms.findViewById(R.id.et_code)).setText(BackendServer.lastSmsCode(relBizNo));
        sms.findViewById(R.id.bt_next).performClick();
        PinSettingActivity pin = next(confirm, PinSettingActivity.class);
        assertTrue(sms.isFinishing());
        ((EditText) pin.findViewById(R.id.et_login_password1)).setText("Abc12345");
        ((EditText) pin.findViewById(R.id.et_login_password2)).setText("Abc12345");
        pin.findViewById(R.id.bt_do_next).performClick();
        Intent hand = started(confirm, HandwritingSignatureActivity.class);
        assertTrue(pin.isFinishing());
        assertEquals(relBizNo, hand.getStringExtra("relBizNo"));

        shadowOf(confirm).receiveResult(hand, Activity.RESULT_OK, new Intent());
        FinishCertAcitivity finish = next(confirm, FinishCertAcitivity.class);
        finish.findViewById(R.id.bt_check_cert).performClick();
        assertTrue(finish.isFinishing() && confirm.isFinishing() && input.isFinishing());
        System.out.println("DBG " + shadowOf(finish).peekNextStartedActivity() + " " + shadowOf(finish.getApplication()).peekNextStartedActivity()+ " " + com.branerio.sdk.facesign.utils.ActivityUtils.getTopActivity());
    }
}

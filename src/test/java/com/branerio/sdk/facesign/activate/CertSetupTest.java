package com.branerio.sdk.facesign.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branerio.app.WelcomeActivity;
import com.branerio.app.main.MainActivity;
import com.branerio.sdk.facesign.FaceSignListener;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.pin.PinSMSActivity;
import com.branerio.sdk.facesign.pin.PinSettingActivity;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.writing.HandwritingSignatureActivity;
import com.branerio.sdk.qs.QSManager;
import com.branerio.sdk.qs.qrcode.CaptureActivity;
import com.branerio.sdk.qs.qrcode.PermisionActivity;

import backend.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CertSetupTest extends ServerTest {

    /**
     * First run: consent → setup → hospital search and choice → work number → SMS code from the
     * server's log → PIN twice (issueNew) → handwriting → finish screen, which reports success.
     */
    @Test
    public void firstRunSetsUpTheCertificate() throws Exception {
        H5DataStore.setAgree(true);
        CloudBizInfo.clean(RuntimeEnvironment.getApplication());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        SetupCertActivity setup = next(welcome, SetupCertActivity.class);
        setup.findViewById(R.id.bt_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(app.alertpop.R.id.common_dialog_cancel_btn).performClick();
        SearchListActivity search = next(setup, SearchListActivity.class);
        RecyclerView list = search.findViewById(R.id.rv_hospitallist);
        await(() -> list.getAdapter().getItemCount() == 3);
        EditText name = search.findViewById(R.id.et_hospital_name);
        name.setText("无此");
        await(() -> list.getAdapter().getItemCount() == 0 && search.findViewById(R.id.hospital_list_rl_emtry).isShown());
        name.setText("中心");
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
        ((EditText) sms.findViewById(R.id.et_code)).setText(smsCode(sms));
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
        // the app's FaceSignListener opens the home screen of the bound account
        started(finish, MainActivity.class);
    }

    /** bt_start → "scan" → the scanner's permission gate, which hands on the scanned text. */
    private static void scan(SetupCertActivity setup, String code) throws Exception {
        setup.findViewById(R.id.bt_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(app.alertpop.R.id.common_dialog_ok_btn).performClick();
        PermisionActivity gate = next(setup, PermisionActivity.class);
        Intent scan = started(gate, CaptureActivity.class);
        QSManager.setResult(code);
        shadowOf(gate).receiveResult(scan, Activity.RESULT_OK, null);
    }

    /**
     * The QR branch: a code that is not k=site&k=appId&k=secret is refused; a good one saves the
     * site and channel and opens the work-number screen. Unknown work number, a disabled account
     * and back (the caller's listener hears the cancel) are the other branches.
     */
    @Test
    public void qrCodeSiteAndRefusals() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = new String[1];
        SdkManager.getInstance().openCertSetup(host, new FaceSignListener() {
            public void onStateChanged(boolean isAuth) {
                result[0] = "ok " + isAuth;
            }

            public void onResultError(int code, String msg) {
                result[0] = code + " " + msg;
            }

            public void onEvent(int state, Object... data) {
            }
        });
        SetupCertActivity setup = next(host, SetupCertActivity.class);
        shadowOf(setup.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan(setup, "hello");
        assertEquals(setup.getString(R.string.tip_qrcode_error), dialog());
        scan(setup, "url=" + server.base() + "&appId=APP9&secret=S9");
        WorkerIDInputActivity input = next(setup, WorkerIDInputActivity.class);
        assertEquals(server.base(), PreferencesHelper.getUrl(input));
        assertEquals("APP9 S9", String.join(" ", PreferencesHelper.getAppIdAndSecret(input)));

        EditText number = input.findViewById(R.id.et_worker_id);
        number.setText("9999");
        input.findViewById(R.id.bt_next).performClick();
        assertEquals("该工号未绑定账号", dialog());
        ((RadioButton) input.findViewById(R.id.rb_phone)).setChecked(true);
        number.setText("13800000004");
        input.findViewById(R.id.bt_next).performClick();
        ComfireWorkerInfoActivity confirm = next(input, ComfireWorkerInfoActivity.class);
        confirm.findViewById(R.id.bt_start).performClick();
        assertTrue(dialog().contains("停用"));
        assertEquals(null, shadowOf(confirm).peekNextStartedActivity());

        input.onBackPressed();
        assertEquals("-1 用户取消", result[0]);
    }
}

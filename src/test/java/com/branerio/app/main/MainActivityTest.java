package com.branerio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.TextView;

import com.branerio.app.PersonActivity;
import com.branerio.app.WelcomeActivity;
import com.branerio.app.base.App;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.RsaUtils;

import java.io.InputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.com.branerio.hospital.R;
import okhttp3.Call;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(Integer.getInteger("server.port", 18080));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits (up to 10 s) on the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * A bound account as the certificate setup leaves it (consent given, site saved, business info
     * stored, a deposit certificate under the PIN), then the program's start: WelcomeActivity → MainActivity.
     */
    static MainActivity startAsNewAccount(BackendServer server, String name, String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String relBizNo = server.addUser(name, "1390000" + System.nanoTime() % 10000, "2" + System.nanoTime() % 1000, 1, 3);
        H5DataStore.setAgree(true);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo.clean(app);
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(relBizNo);
        info.setName(name);
        info.saveLocation(app);
        App.initSdk();
        InputStream in = app.getAssets().open("public.key");
        byte[] key = new byte[in.available()];
        in.read(key);
        in.close();
        String pinEnc = Base64.encodeToString(RsaUtils.encrypt(pin.getBytes(), key), Base64.NO_WRAP);
        final int[] code = {-1};
        SignRequests.issueCert(app, relBizNo, pinEnc, "0", new RequestCallBack() {
            @Override
            public void onSuccess(ResponseContent r) {
                code[0] = r.getCode();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                code[0] = errorCode;
            }

            @Override
            public void onError(int errorCode, Call call, Exception e) {
                code[0] = errorCode;
            }
        });
        await(() -> code[0] != -1);
        assertEquals(0, code[0]);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void homeShowsCountsAndItsButtonsOpenTheirPages() throws Exception {
        long t0=System.currentTimeMillis();
        MainActivity main = startAsNewAccount(server, "钱七", "135790");
        System.out.println("T started "+(System.currentTimeMillis()-t0));
        String me = CloudBizInfo.getInstance(main).getRelBizNo();
        server.addSignTask(me, "出院小结");
        server.addSignTask(me, "手术同意书");
        System.out.println("T tasks "+(System.currentTimeMillis()-t0));
        TextView pending = main.findViewById(R.id.tv_sign_number);
        TextView mine = main.findViewById(R.id.tv_my_authorization);
        MainFragment home = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.onRefresh();
        await(() -> "2".equals(pending.getText().toString()) && "+".equals(mine.getText().toString()));
        assertEquals("钱*", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        System.out.println("T counts "+(System.currentTimeMillis()-t0));
        ViewPager pager = main.findViewById(R.id.vp_main);
        main.findViewById(R.id.btn_sign).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.prl_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.ll_authorized).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.prl_list).performClick();
        assertEquals(1, pager.getCurrentItem());

        main.findViewById(R.id.rl_person).performClick();
        assertEquals(PersonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

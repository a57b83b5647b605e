package com.branerio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.branerio.app.WelcomeActivity;
import com.branerio.app.base.App;
import com.branerio.app.empower.AddEmpowerActivity;
import com.branerio.app.empower.AddEmpowerChooseTimeActivity;
import com.branerio.app.empower.AddEmpowerSuccessActivity;
import com.branerio.app.empower.EmpowerDetailActivity;
import com.branerio.app.history.HistoryPageFragment;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinSMSActivity;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.ServerTest;
import cn.com.branerio.hospital.R;

/** Issue 5: the authorisation tab, password-free signing and empowerments, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest extends ServerTest {
    private static final String PIN = "123456";
    private static int users;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Ends the screens of a test, so that they leave EventBus. */
    @After
    public void destroy() {
        for (ActivityController<?> c : started) {
            c.destroy();
        }
        started.clear();
    }

    private static void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    /** Lets time pass; the fast-click guard (ClickUtils) reads the wall clock. */
    private static void idle(long seconds) throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs one of the app's requests and waits for its answer. */
    private static ResponseContent response(Request r) throws Exception {
        final ResponseContent[] out = {null};
        final boolean[] done = {false};
        r.send(new RequestCallBack() {
            @Override
            public void onSuccess(ResponseContent body) {
                out[0] = body;
            }

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onError(int code, okhttp3.Call call, Exception e) {
            }

            @Override
            public void onAfter() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return out[0];
    }

    /** A new bound account with a certificate under PIN; the SDK must be set up (welcome). */
    private static String account(String name) throws Exception {
        users++;
        String rel = server.addUser(name, "1390000" + (1000 + users), "T" + users, 1, 3);
        issueCert(rel, PIN);
        return rel;
    }

    private static void grant(String from, String to) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        long now = new Date().getTime();
        String enc = pinEnc(PIN);
        assertTrue(response(cb -> SignRequests.createAuthorization(RuntimeEnvironment.getApplication(),
                f.format(new Date(now)), f.format(new Date(now + 86400000L)), to, enc, from, cb)).isSuccess());
    }

    /** A sign task sent to the account bound on the device; returns its subProcUuid. */
    private static String task(String relBizNo, String title) throws Exception {
        server.addSignTask(relBizNo, title);
        String tasks = response(cb -> EmpowerApi.getSignList(RuntimeEnvironment.getApplication(), 0, "", "", "", "", 1, 10, cb)).getContent();
        return new JSONObject(tasks).getJSONArray("recordList").getJSONObject(0).getString("subProcUuid");
    }

    /** The site saved as the app saves it, and the SDK set up on it. */
    @Before
    public void site() {
        PreferencesHelper.saveUrl(RuntimeEnvironment.getApplication(), System.getProperty("sdk.site.url", server.base()));
        App.initSdk();
    }

    /** The program's start (WelcomeActivity, consent given) with this device bound to relBizNo. */
    private static void welcome(String relBizNo) {
        Application app = RuntimeEnvironment.getApplication();
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(relBizNo);
        info.setName("Me");
        info.saveLocation(app);
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btn_agree).performClick();
    }

    /** The program's start up to MainActivity, its first empowerment list loaded. */
    private static MainActivity main(String relBizNo) throws Exception {
        welcome(relBizNo);
        MainActivity main = next(MainActivity.class);
        list(main, R.id.rv_empowerlist, 0);
        return main;
    }

    /** Starts the next started activity of this class (skipping others). */
    private static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent[] i = {null};
        waitFor(() -> {
            Intent n = i[0] != null ? i[0] : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            i[0] = n != null && cls.getName().equals(n.getComponent().getClassName()) ? n : null;
            return i[0] != null;
        });
        started.add(Robolectric.buildActivity(cls, i[0]).setup());
        T a = cls.cast(started.get(started.size() - 1).get());
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The dialog showing, once one with this view shows. */
    private static Dialog dialog(int id) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void press(int id) throws Exception {
        dialog(id).findViewById(id).performClick();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.common_dialog_content_text);
        return t == null ? "" : t.getText().toString();
    }

    private static void enterPin(String pin) throws Exception {
        Dialog d = dialog(R.id.et_login_password);
        ((EditText) d.findViewById(R.id.et_login_password)).setText(pin);
        d.findViewById(R.id.tv_sure).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a, int id, int count) throws Exception {
        RecyclerView rv = a.findViewById(id);
        waitFor(() -> rv.getAdapter().getItemCount() >= count && !((SwipeRefreshLayout) rv.getParent()).isRefreshing());
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 100000);
        return rv;
    }

    @Test
    public void homeTabsSwitchPagesAndLists() throws Exception {
        String me = account("甲");
        grant(account("乙"), me);
        MainActivity main = main(me);
        main.findViewById(R.id.ll_authorized).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        ViewPager home = main.findViewById(R.id.vp);
        assertEquals(1, home.getCurrentItem());
        waitFor(() -> text(main, R.id.bt_be_empower).endsWith("(1)"));
        View granted = list(main, R.id.rv_empowerlist, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("乙授权", ((TextView) granted.findViewById(R.id.tv_name)).getText().toString());
        granted.performClick();
        assertEquals(View.GONE, next(EmpowerDetailActivity.class).findViewById(R.id.btn_frozen).getVisibility());

        LinearLayout titles = ((CommonNavigator) ((MagicIndicator) main.findViewById(R.id.magic_indicator)).getNavigator()).getTitleContainer();
        titles.getChildAt(0).performClick();
        assertEquals(0, home.getCurrentItem());
        main.findViewById(R.id.prl_home).performClick();
        main.findViewById(R.id.ll_my_authorization).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, home.getCurrentItem());
        waitFor(() -> main.findViewById(R.id.prl_emtry).getVisibility() == View.VISIBLE);
    }

    /** Opens the password-free tab of the account's home screen and switches it on with the PIN. */
    private static MainActivity passwordFreeOn(String me) throws Exception {
        MainActivity main = main(me);
        TextView home = main.findViewById(R.id.tv_avoid_secret_authorization);
        main.findViewById(R.id.ll_avoid_secret_authorization).performClick();
        waitFor(() -> "开启".equals(home.getText().toString()));
        idle(1);
        main.findViewById(R.id.tv_auth).performClick();
        enterPin(PIN);
        return main;
    }

    @Test
    public void passwordFreeSigningStartsCountsAndCancels() throws Exception {
        String me = account("甲");
        MainActivity main = passwordFreeOn(me);
        TextView home = main.findViewById(R.id.tv_avoid_secret_authorization);
        TextView button = main.findViewById(R.id.tv_auth);
        waitFor(() -> text(main, R.id.tv_time).equals("120 min"));
        assertEquals(main.getString(R.string.text_cancel_auth), button.getText().toString());
        assertEquals("0", text(main, R.id.tv_count));
        assertEquals("取消", home.getText().toString());
        String sub = task(me, "免密合同");
        assertTrue(response(cb -> EmpowerApi.confirmSign(RuntimeEnvironment.getApplication(), sub, cb)).isSuccess());
        main.findViewById(R.id.prl_home).performClick();
        main.findViewById(R.id.ll_avoid_secret_authorization).performClick();
        waitFor(() -> text(main, R.id.tv_count).equals("1"));
        idle(1);
        button.performClick();
        waitFor(() -> main.getString(R.string.text_auth).equals(button.getText().toString()));
        assertEquals("开启", home.getText().toString());
    }

    @Test
    public void pollWhileAuthorizedThenCancelStopsCountdown() throws Exception {
        String me = account("寅");
        MainActivity main = passwordFreeOn(me);
        TextView home = main.findViewById(R.id.tv_avoid_secret_authorization);
        TextView button = main.findViewById(R.id.tv_auth);
        waitFor(() -> main.getString(R.string.text_cancel_auth).equals(button.getText().toString()));
        String sub = task(me, "免密合同");
        assertTrue(response(cb -> EmpowerApi.confirmSign(RuntimeEnvironment.getApplication(), sub, cb)).isSuccess());
        // the five-minute poll queued while unauthorized fires while authorized
        idle(300);
        waitFor(() -> text(main, R.id.tv_count).equals("1"));
        idle(1);
        button.performClick();
        waitFor(() -> main.getString(R.string.text_auth).equals(button.getText().toString()));
        String time = text(main, R.id.tv_time);
        idle(60);
        assertEquals(time, text(main, R.id.tv_time));
    }

    @Test
    public void wrongPinThenCountdownEndsAndRequeries() throws Exception {
        MainActivity main = main(account("戊"));
        main.findViewById(R.id.ll_avoid_secret_authorization).performClick();
        TextView button = main.findViewById(R.id.tv_auth);
        idle(1);
        button.performClick();
        enterPin("654321");
        waitFor(() -> message().equals("PIN码错误"));
        server.setAuthSeconds(5);
        try {
            idle(1);
            button.performClick();
            enterPin(PIN);
            // under a minute left shows 1 min; the countdown runs one minute more
            waitFor(() -> text(main, R.id.tv_time).equals("2 min"));
            assertEquals("取消", text(main, R.id.tv_avoid_secret_authorization));
            idle(60);
            assertEquals("1 min", text(main, R.id.tv_time));
            Thread.sleep(5000);
            idle(61);
            waitFor(() -> main.getString(R.string.text_auth).equals(button.getText().toString()));
            assertEquals("开启", text(main, R.id.tv_avoid_secret_authorization));
        } finally {
            server.setAuthSeconds(7200);
        }
    }

    @Test
    public void certificateExpiringOnceADayAndExpiredRenews() throws Exception {
        String me = account("丙");
        long now = new Date().getTime();
        server.setCertValidity(me, now - 86400000L, now + 10 * 86400000L);
        MainActivity main = main(me);
        waitFor(() -> message().equals(main.getString(R.string.text_cert_overdue)));
        press(R.id.common_dialog_cancel_btn);
        main.findViewById(R.id.ll_avoid_secret_authorization).performClick();
        idle(1);
        main.findViewById(R.id.tv_auth).performClick();
        dialog(R.id.et_login_password).findViewById(R.id.tv_cancel).performClick();

        server.setCertValidity(me, now - 2 * 86400000L, now - 86400000L);
        idle(1);
        main.findViewById(R.id.tv_auth).performClick();
        waitFor(() -> message().equals(main.getString(R.string.text_cert_already_overdue)));
        press(R.id.common_dialog_ok_btn);
        assertTrue(next(PinSMSActivity.class).getIntent().getExtras().toString().contains(me));

        grant(me, account("丁"));
        idle(1);
        main.findViewById(R.id.tv_auth).performClick();
        waitFor(() -> message().equals(main.getString(R.string.text_cert_already_overdue)));
        press(R.id.common_dialog_ok_btn);
        waitFor(() -> message().equals(main.getString(R.string.text_empower_isauthorized)));
        press(R.id.common_dialog_ok_btn);
        next(PinSMSActivity.class);
    }

    @Test
    public void empowerListsPageFiftyAndOpenDetail() throws Exception {
        String me = account("己");
        String other = account("庚");
        for (int i = 0; i < 51; i++) {
            grant(me, other);
        }
        MainActivity main = main(me);
        main.findViewById(R.id.ll_my_authorization).performClick();
        waitFor(() -> text(main, R.id.bt_my_empower).endsWith("(50)"));
        LuRecyclerView rv = (LuRecyclerView) list(main, R.id.rv_empowerlist, 50);
        rv.scrollToPosition(50);
        rv.layout(0, 0, 1080, 100000);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        list(main, R.id.rv_empowerlist, 52).findViewHolderForAdapterPosition(0).itemView.performClick();
        EmpowerDetailActivity detail = next(EmpowerDetailActivity.class);
        assertEquals("授权中", text(detail, R.id.tv_status));
        assertEquals("庚", text(detail, R.id.tv_bename));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_frozen).getVisibility());
    }

    /** Picks in the DateTimePicker dialog, moving its year wheel by years. */
    private static void pick(int years) throws Exception {
        AlertDialog d = (AlertDialog) dialog(android.R.id.button1);
        NumberPicker year = (NumberPicker) find(d.getWindow().getDecorView());
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), year.getValue() + years);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v) {
        if (v instanceof NumberPicker) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void addEmpowermentSearchChooseTimesPinSuccessDetail() throws Exception {
        String me = account("辛");
        account("壬癸");
        String phone = "1390000" + (1000 + users);
        MainActivity main = main(me);
        main.findViewById(R.id.ll_my_authorization).performClick();
        main.findViewById(R.id.iv_qianshu).performClick();
        AddEmpowerActivity add = next(AddEmpowerActivity.class);
        EditText search = add.findViewById(R.id.et_search_text);
        search.setText("无此人");
        add.findViewById(R.id.iv_add_search).performClick();
        waitFor(() -> text(add, R.id.tv_add_tip).startsWith("抱歉没有找到"));
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("手机号", text(add, R.id.tv_add_nametext));
        search.setText(phone);
        add.findViewById(R.id.iv_add_search).performClick();
        list(add, R.id.rv_new_empowerlist, 1).findViewHolderForAdapterPosition(0).itemView.performClick();

        AddEmpowerChooseTimeActivity time = next(AddEmpowerChooseTimeActivity.class);
        assertEquals("壬癸", text(time, R.id.tv_name));
        assertEquals(phone, text(time, R.id.tv_phone));
        time.findViewById(R.id.line_startTime).performClick();
        pick(0);
        time.findViewById(R.id.line_endTime).performClick();
        pick(0);
        assertEquals("结束时间需大于开始时间，请检查", ShadowToast.getTextOfLatestToast());
        time.findViewById(R.id.line_endTime).performClick();
        pick(1);
        idle(1);
        time.findViewById(R.id.btn_sure).performClick();
        enterPin(PIN);

        next(AddEmpowerSuccessActivity.class).findViewById(R.id.btn_readEmpower).performClick();
        EmpowerDetailActivity detail = next(EmpowerDetailActivity.class);
        assertEquals("授权中", text(detail, R.id.tv_status));
        assertEquals("壬癸", text(detail, R.id.tv_bename));
        assertEquals(text(time, R.id.tv_endTime), text(detail, R.id.tv_timelog_end));
    }

    /** Opens the first record of my list and changes it with the detail screen's button and the PIN. */
    private static EmpowerDetailActivity change(MainActivity main, String status, int button, String pin) throws Exception {
        main.findViewById(R.id.bt_my_empower).performClick();
        RecyclerView rv = list(main, R.id.rv_empowerlist, 1);
        assertEquals(status, ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)).getText().toString());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        EmpowerDetailActivity detail = next(EmpowerDetailActivity.class);
        assertEquals(status, text(detail, R.id.tv_status));
        detail.findViewById(button).performClick();
        enterPin(pin);
        return detail;
    }

    @Test
    public void empowerDetailFreezeUnfreezeCancelWithPin() throws Exception {
        String me = account("子");
        grant(me, account("丑"));
        MainActivity main = main(me);
        main.findViewById(R.id.ll_my_authorization).performClick();
        EmpowerDetailActivity detail = change(main, "授权中", R.id.btn_frozen, "000000");
        waitFor(() -> message().equals("PIN码错误"));
        assertTrue(!detail.isFinishing());
        waitFor(change(main, "授权中", R.id.btn_frozen, PIN)::isFinishing);
        detail = change(main, "冻结", R.id.btn_frozen, PIN);
        assertEquals(detail.getString(R.string.text_empower_frozen_cancel), text(detail, R.id.btn_frozen));
        waitFor(detail::isFinishing);
        waitFor(change(main, "授权中", R.id.btn_cancel, PIN)::isFinishing);
        main.findViewById(R.id.bt_my_empower).performClick();
        assertEquals("失效", ((TextView) list(main, R.id.rv_empowerlist, 1).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void signHistoryShownListsAndSearches() throws Exception {
        String me = account("卯");
        welcome(me);
        String sub = task(me, "合同甲");
        String enc = pinEnc(PIN);
        assertTrue(response(cb -> EmpowerApi.signOrder(RuntimeEnvironment.getApplication(), enc, sub, cb)).isSuccess());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HistoryPageFragment.newInstance()).commitNow();
        RecyclerView rv = list(host, R.id.rv_history, 1);
        assertEquals("合同甲", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        EditText search = host.findViewById(R.id.et_search);
        search.setText("无此文件");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void addEmpowermentLoadMoreKeepsTheSearchedName() throws Exception {
        welcome(account("辰"));
        for (int i = 1; i <= 13; i++) {
            server.addUser("丙寅" + i, "1380000" + (1000 + i), "B" + i, 1, 3);
            server.addUser("丁寅" + i, "1380000" + (2000 + i), "D" + i, 1, 3);
        }
        AddEmpowerActivity add = Robolectric.buildActivity(AddEmpowerActivity.class).setup().get();
        EditText search = add.findViewById(R.id.et_search_text);
        search.setText("丙寅");
        add.findViewById(R.id.iv_add_search).performClick();
        LuRecyclerView rv = (LuRecyclerView) list(add, R.id.rv_new_empowerlist, 12);
        search.setText("寅");
        rv.scrollToPosition(12);
        rv.layout(0, 0, 1080, 100000);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rv.getAdapter().getItemCount() > 13);
        assertEquals(14, rv.getAdapter().getItemCount());
    }
}

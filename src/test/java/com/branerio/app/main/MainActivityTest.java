package com.branerio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.branerio.app.MySignActivity;
import com.branerio.app.PersonActivity;
import com.branerio.app.WelcomeActivity;
import com.branerio.app.base.App;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.app.sign.SearchSignActivity;
import com.branerio.app.sign.SignDetailsActivity;
import com.branerio.app.sign.SignFragment;
import com.branerio.app.sign.SignListBean;
import com.branerio.pdf.bean.CertInfo;
import com.branerio.pdf.ui.ElectronicSignResultActivity;
import com.branerio.pdf.ui.PdfPreviewActivity;
import com.branerio.pdf.ui.PdfPreviewListActivity;
import com.branerio.pdf.ui.SigntureListActivity;
import com.branerio.sdk.facesign.utils.PermissionHelper;
import com.branerio.pdf.view.PdfView;
import com.branerio.sdk.facesign.MyCertDetailActivity;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.pin.PinDialog;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.ServerTest;
import cn.com.branerio.hospital.R;

import org.apache.pdfbox.Loader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Ends the home screens of a test, so that they leave EventBus and stop polling. */
    @After
    public void destroy() {
        for (ActivityController<MainActivity> c : started) {
            c.destroy();
        }
        started.clear();
    }

    /**
     * A bound account as the certificate setup leaves it (consent given, site saved, business info
     * stored, a deposit certificate under the PIN), then the program's start: WelcomeActivity → MainActivity.
     */
    static MainActivity startAsNewAccount(BackendServer server, String name, String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String relBizNo = server.addUser(name, "13900005678", "2001", 1, 3);
        H5DataStore.setAgree(true);
        PreferencesHelper.saveUrl(app, System.getProperty("sdk.site.url"));
        CloudBizInfo.clean(app);
        CloudBizInfo info = CloudBizInfo.getInstance(app);
        info.setRelBizNo(relBizNo);
        info.setName(name);
        info.setPhoneNo("13900005678");
        info.setBizInfo("2001");
        info.saveLocation(app);
        App.initSdk();
        issueCert(relBizNo, pin);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(main);
        return main.get();
    }

    @Test
    public void homeShowsCountsAndItsButtonsOpenTheirPages() throws Exception {
        MainActivity main = startAsNewAccount(server, "钱七", "135790");
        String me = CloudBizInfo.getInstance(main).getRelBizNo();
        server.addSignTask(me, "出院小结");
        server.addSignTask(me, "手术同意书");
        TextView pending = main.findViewById(R.id.tv_sign_number);
        TextView mine = main.findViewById(R.id.tv_my_authorization);
        MainFragment home = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.onRefresh();
        await(() -> "2".equals(pending.getText().toString()) && "+".equals(mine.getText().toString()));
        assertEquals("钱*", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        ViewPager pager = main.findViewById(R.id.vp_main);
        main.findViewById(R.id.btn_sign).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.prl_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.ll_authorized).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.prl_list).performClick();
        assertEquals(1, pager.getCurrentItem());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int[] buttons = {R.id.rl_person, R.id.ll_my_sign, R.id.nav_saoma, R.id.ll_my_cert};
        Class<?>[] screens = {PersonActivity.class, MySignActivity.class, CaptureActivity.class, MyCertDetailActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.getView().findViewById(buttons[i]).performClick();
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signListsPageFilterRefuseAndSearch() throws Exception {
        MainActivity main = startAsNewAccount(server, "孙八", "246810");
        String me = CloudBizInfo.getInstance(main).getRelBizNo();
        String other = server.addUser("周九", "13900001111", "3001", 1, 3);
        for (int i = 1; i <= 11; i++) {
            server.addSignTask(me, "病历" + i);
        }
        server.addSignTask(me, "会诊申请", other);
        RecyclerView rv = signList(main, 10);
        View list = rv.getRootView();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        rv.scrollToPosition(10);
        await(() -> adapter.getData().size() == 11 && "没有更多数据".equals(((TextView) row(rv, 11)).getText().toString()));
        assertEquals("病历11", title(rv, 0));

        row(rv, 0).findViewById(R.id.btn_refuse).performClick();
        confirm();
        await(() -> adapter.getData().size() == 10 && "病历10".equals(title(rv, 0)));

        list.findViewById(R.id.tv_launch).performClick();
        await(() -> adapter != rv.getAdapter() && data(rv).size() == 1);
        assertEquals("会诊申请", title(rv, 0));
        list.findViewById(R.id.iv_filter).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker year = find(picker, NumberPicker.class);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), year.getValue() - 1);
        click(picker, "OK");
        await(() -> data(rv).isEmpty()
                && list.findViewById(R.id.prl_empty).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.tv_participation).performClick();
        await(() -> data(rv).size() == 1 && "病历11".equals(title(rv, 0)));

        list.findViewById(R.id.iv_search).performClick();
        SearchSignActivity search = Robolectric.buildActivity(SearchSignActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText key = search.findViewById(R.id.et_search);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        await(() -> data(found).size() == 1);
        key.setText("会诊");
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> data(found).isEmpty() && search.findViewById(R.id.prl_empty).getVisibility() == View.VISIBLE);
        key.setText("病历1");
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> data(found).size() == 1 && search.findViewById(R.id.prl_empty).getVisibility() == View.GONE);
    }

    @Test
    public void emptyPendingListRefreshedWithATaskHidesTheEmptyView() throws Exception {
        MainActivity main = startAsNewAccount(server, "冯二", "445566");
        RecyclerView rv = signList(main, 0);
        SignFragment sign = (SignFragment) ((FragmentMainAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(1);
        View empty = sign.getView().findViewById(R.id.prl_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
        server.addSignTask(CloudBizInfo.getInstance(main).getRelBizNo(), "入院记录");
        sign.onRefresh();
        await(() -> data(rv).size() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void taskDetailSignsWithAndWithoutPinRefusesAndRevokes() throws Exception {
        MainActivity main = startAsNewAccount(server, "吴十", "112233");
        String me = CloudBizInfo.getInstance(main).getRelBizNo();
        String other = server.addUser("郑一", "13900002222", "3002", 1, 3);
        server.addSignTask(me, "检查报告");
        server.addSignTask(me, "病危通知");
        server.addSignTask(me, "授权委托书");
        server.addSignTask(me, "转诊单", other);
        RecyclerView rv = signList(main, 3);

        // isPinAuth "false": the PIN dialog, the PIN RSA-encrypted, executeOnceSign
        ActivityController<SignDetailsActivity> shown = openDetail(main, rv, 0, "授权委托书");
        SignDetailsActivity detail = shown.get();
        tap(detail, R.id.btn_sign);
        await(() -> ShadowDialog.getLatestDialog() instanceof PinDialog);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_login_password)).setText("112233");
        pin.findViewById(R.id.tv_sure).performClick();
        await(() -> !detail.findViewById(R.id.btn_sign).isEnabled());
        shown.pause().stop().destroy();
        await(() -> data(rv).size() == 2);

        // refuse
        SignDetailsActivity refused = openDetail(main, rv, 0, "病危通知").get();
        tap(refused, R.id.btn_refuse);
        confirm();
        await(() -> !refused.findViewById(R.id.btn_refuse).isEnabled() && !refused.findViewById(R.id.btn_sign).isEnabled());

        // password-free signing on: isPinAuth "true" → confirm → executeSign
        assertEquals(0, call(cb -> SignRequests.signAuth(main, me, pinEnc("112233"), cb)));
        SignDetailsActivity free = openDetail(main, rv, 1, "检查报告").get();
        tap(free, R.id.btn_sign);
        confirm();
        await(() -> !free.findViewById(R.id.btn_sign).isEnabled());

        // revoke a task I started
        rv.getRootView().findViewById(R.id.tv_launch).performClick();
        await(() -> data(rv).size() == 1);
        SignDetailsActivity mine = openDetail(main, rv, 0, "转诊单").get();
        assertTrue(mine.findViewById(R.id.btn_undo).isEnabled());
        tap(mine, R.id.btn_undo);
        confirm();
        await(() -> !mine.findViewById(R.id.btn_undo).isEnabled());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_sign_number)).getText().toString());
    }

    @Test
    public void signedPdfDownloadedCachedPreviewedAndPagedThroughTheGrid() throws Exception {
        MainActivity main = startAsNewAccount(server, "冯二", "975310");
        server.addSignTask(CloudBizInfo.getInstance(main).getRelBizNo(), "影像报告");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        RecyclerView rv = signList(main, 1);
        SignDetailsActivity detail = openDetail(main, rv, 0, "影像报告").get();

        detail.findViewById(R.id.tv_right).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent open = shadowOf(detail).getNextStartedActivity();
        File pdf = new File(open.getStringExtra("path"));
        assertTrue(pdf.getParent().endsWith("pdf") && pdf.length() > 0);
        pdf.setLastModified(1000);
        detail.findViewById(R.id.tv_right).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(pdf.getPath(), shadowOf(detail).getNextStartedActivity().getStringExtra("path"));
        assertEquals(1000, pdf.lastModified());

        PdfPreviewActivity preview = Robolectric.buildActivity(PdfPreviewActivity.class, open).setup().get();
        ViewPager pages = preview.findViewById(R.id.vp_show);
        assertEquals(" / 2", ((TextView) preview.findViewById(R.id.tv_all)).getText().toString());
        assertEquals(2, pages.getAdapter().getCount());
        PdfView second = pages.findViewWithTag(1);
        await(() -> second.getContentView().getDrawable() instanceof BitmapDrawable);

        preview.findViewById(R.id.rl_fenye).performClick();
        Intent grid = shadowOf(preview).getNextStartedActivity();
        assertEquals(2, grid.getIntExtra("count", 0));
        ActivityController<PdfPreviewListActivity> thumbs = Robolectric.buildActivity(PdfPreviewListActivity.class, grid).setup();
        RecyclerView rvThumbs = thumbs.get().findViewById(R.id.rv_photo);
        assertEquals(2, rvThumbs.getAdapter().getItemCount());
        row(rvThumbs, 1).findViewById(R.id.iv_thumb).performClick();
        assertTrue(thumbs.get().isFinishing());
        shadowOf(preview).receiveResult(grid, Activity.RESULT_OK, shadowOf(thumbs.get()).getResultIntent());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("2", ((TextView) preview.findViewById(R.id.tv_current)).getText().toString());
        await(() -> second.getChildAt(1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wrongPinKeepsTheTaskAndTheSignedPdfIsNewAndShowsItsSignature() throws Exception {
        MainActivity main = startAsNewAccount(server, "陈三", "369258");
        server.addSignTask(CloudBizInfo.getInstance(main).getRelBizNo(), "知情同意书");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        RecyclerView rv = signList(main, 1);
        SignDetailsActivity detail = openDetail(main, rv, 0, "知情同意书").get();
        File unsigned = openPdf(detail);
        assertEquals(0, Loader.loadPDF(unsigned).getSignatureDictionaries().size());

        for (String pin : new String[]{"000000", "369258"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            tap(detail, R.id.btn_sign);
            await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PinDialog);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_login_password)).setText(pin);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            if (pin.equals("000000")) {
                await(() -> !(ShadowDialog.getLatestDialog() instanceof PinDialog) && ShadowDialog.getLatestDialog().isShowing());
                assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "PIN码错误"));
                assertTrue(detail.findViewById(R.id.btn_sign).isEnabled());
            }
        }
        await(() -> !detail.findViewById(R.id.btn_sign).isEnabled());
        File signed = openPdf(detail);
        assertTrue(!signed.equals(unsigned) && Loader.loadPDF(signed).getSignatureDictionaries().size() == 1);

        // its signature: list → result → signer's certificate
        SigntureListActivity.start(detail, new ArrayList<>(Collections.singletonList(new CertInfo())), signed.getPath());
        SigntureListActivity signatures = Robolectric.buildActivity(SigntureListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        row(signatures.findViewById(R.id.rv_show), 0).performClick();
        ElectronicSignResultActivity result = Robolectric.buildActivity(ElectronicSignResultActivity.class, shadowOf(signatures).getNextStartedActivity()).setup().get();
        assertEquals("陈三", ((TextView) result.findViewById(R.id.tv_signer)).getText().toString());
        assertEquals("签名有效", ((TextView) result.findViewById(R.id.tv_file_status)).getText().toString());
        result.findViewById(R.id.bt_check_cert).performClick();
        com.branerio.pdf.ui.MyCertDetailActivity cert = Robolectric.buildActivity(com.branerio.pdf.ui.MyCertDetailActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
        assertEquals("陈三", ((TextView) cert.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("RSA", ((TextView) cert.findViewById(R.id.tv_signAlgorithm)).getText().toString());

        Files.write(unsigned.toPath(), "no pdf".getBytes());
        PdfPreviewActivity broken = Robolectric.buildActivity(PdfPreviewActivity.class, new Intent().putExtra("path", unsigned.getPath())).setup().get();
        confirm();
        assertTrue(broken.isFinishing());
    }

    @Test
    public void personShowsTheProfileOpensCertSignatureFeedbackAndSignsOut() throws Exception {
        MainActivity main = startAsNewAccount(server, "褚四", "864200");
        ((MainFragment) main.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.rl_person).performClick();
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("褚*", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("*******5678", ((TextView) person.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("工号1（2001)", ((TextView) person.findViewById(R.id.tv_number)).getText().toString());
        person.findViewById(R.id.rl_handsign).performClick();
        assertEquals(MySignActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        person.findViewById(R.id.rl_cert).performClick();
        await(() -> shadowOf(person).peekNextStartedActivity() != null);
        assertEquals(MyCertDetailActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        person.findViewById(R.id.rl_feedBack).performClick();
        assertEquals("未找到邮件应用", ShadowToast.getTextOfLatestToast());

        person.findViewById(R.id.bt_sign_out).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        assertTrue(person.isFinishing() && main.isFinishing());
    }

    /** A tap on a detail button, which SignDetailsActivity drops within 500 ms of the last one. */
    private static void tap(SignDetailsActivity detail, int button) throws Exception {
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        detail.findViewById(button).performClick();
    }

    /** The list tab, once it shows that many tasks. */
    private static RecyclerView signList(MainActivity main, int tasks) throws Exception {
        main.findViewById(R.id.prl_list).performClick();
        RecyclerView rv = ((FragmentMainAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        await(() -> data(rv).size() == tasks);
        return rv;
    }

    private static java.util.List<?> data(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    private static File openPdf(SignDetailsActivity detail) throws Exception {
        detail.findViewById(R.id.tv_right).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return new File(shadowOf(detail).getNextStartedActivity().getStringExtra("path"));
    }

    private static ActivityController<SignDetailsActivity> openDetail(MainActivity main, RecyclerView rv, int position, String title) throws Exception {
        row(rv, position).performClick();
        ActivityController<SignDetailsActivity> d = Robolectric.buildActivity(SignDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        await(() -> title.equals(((TextView) d.get().findViewById(R.id.tv_sign_title)).getText().toString()));
        return d;
    }

    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView rv, int position) {
        return ((SignListBean.RecordList) data(rv).get(position)).getTitle();
    }

    /** The first view of that type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = find(((ViewGroup) root).getChildAt(i), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Waits for a dialog and clicks its OK. */
    static void confirm() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }

    /** Clicks the visible view under root that shows this text; false when there is none. */
    static boolean click(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}

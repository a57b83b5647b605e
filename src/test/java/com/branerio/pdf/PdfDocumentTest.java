package com.branerio.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branerio.pdf.callback.PageRenderCallback;
import com.branerio.pdf.ui.PdfListActivity;
import com.branerio.sdk.facesign.SdkManager;

import java.io.File;
import java.util.concurrent.Callable;

import cn.com.branerio.hospital.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {

    /** A three-page A4 PDF under a user password, its lower half black on every page. */
    private static File pdf(String password) throws Exception {
        File file = File.createTempFile("doc", ".pdf", RuntimeEnvironment.getApplication().getCacheDir());
        PDDocument doc = new PDDocument();
        for (int i = 0; i < 3; i++) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.addRect(0, 0, 595, 421);
            cs.fill();
            cs.close();
        }
        StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
        policy.setEncryptionKeyLength(128);
        doc.protect(policy);
        doc.save(file);
        doc.close();
        return file;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void sdkOpenPdfShowsThePagesOfAPasswordPdfAndReturnsTheChosenOne() throws Exception {
        File file = pdf("1234");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().openPdf(caller, file.getPath(), "1234");
        Intent grid = shadowOf(caller).getNextStartedActivity();
        ActivityController<PdfListActivity> list = Robolectric.buildActivity(PdfListActivity.class, grid).setup();
        RecyclerView pages = list.get().findViewById(R.id.rv_photo);
        assertEquals(3, pages.getAdapter().getItemCount());
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 800);
        pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_thumb).performClick();
        assertTrue(list.get().isFinishing());
        assertEquals(2, shadowOf(list.get()).getResultIntent().getIntExtra("position", -1));

        SdkManager.getInstance().openPdf(caller, file.getPath(), "4321");
        PdfListActivity wrong = Robolectric.buildActivity(PdfListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertNull(((RecyclerView) wrong.findViewById(R.id.rv_photo)).getAdapter());
    }

    @Test
    public void aWrongPasswordClosesTheGrid() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().openPdf(caller, pdf("1234").getPath(), "4321");
        assertTrue(Robolectric.buildActivity(PdfListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get().isFinishing());
    }

    @Test
    public void pagesRenderOnlyWhileResumedAndAreasAtTheZoomedSize() throws Exception {
        PdfDocument doc = new PdfDocument();
        try {
            doc.open(RuntimeEnvironment.getApplication(), pdf(""));
            assertEquals(3, doc.getPageCount());
            final String[] image = {null};
            doc.pause();
            doc.loadPageImage(RuntimeEnvironment.getApplication(), 1, (path, bitmap) -> image[0] = path);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertNull(image[0]);
            doc.resume();
            await(() -> image[0] != null && new File(image[0]).length() > 0);

            final Bitmap[] area = {null};
            doc.renderPageArea(0, new Point(1190, 1684), new Rect(0, 800, 100, 900), new PageRenderCallback() {
                @Override
                public void onRenderComplete(Bitmap bitmap) {
                    area[0] = bitmap;
                }

                @Override
                public void onFailure() {
                }
            });
            await(() -> area[0] != null);
            assertEquals(100, area[0].getWidth());
            assertEquals(0xFFFFFFFF, area[0].getPixel(50, 10));
            assertNotEquals(0xFFFFFFFF, area[0].getPixel(50, 90));
        } finally {
            doc.close();
        }
    }
}

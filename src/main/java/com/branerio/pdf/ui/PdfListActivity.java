/*
 * Shows a three-column grid of a PDF's pages, opened with an optional password, and hands a chosen
 * page index back to the activity that launched it. start packs the page index, path, page count
 * and password into the intent. onCreate opens the document and only then builds the grid, whose
 * adapter shares the same PdfDocument instance. The grid scrolls to the incoming page at once, and
 * finishWithResult returns an index as a RESULT_OK extra. The document is paused in onStop,
 * resumed in onResume and closed in onDestroy.
 */
package com.branerio.pdf.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.pdf.AppResources.IdRes;
import com.branerio.pdf.AppResources.LayoutRes;
import com.branerio.pdf.PdfDocument;
import com.branerio.pdf.SdkPdfManager;
import com.branerio.pdf.adapter.PdfListAdapter;
import com.branerio.pdf.base.BaseActivity;
import com.branerio.pdf.util.DensityUtil;
import com.branerio.pdf.view.RecyclerViewGridDivider;

import java.io.File;

public class PdfListActivity extends BaseActivity {

    /**
     * A launcher must compare requestCode against this value in onActivityResult before reading
     * the returned "position" extra.
     */
    public static final int REQUEST_CODE = 0x0d48;

    private RecyclerView recyclerView;
    private PdfDocument pdfDocument;
    private int position;
    private String path;
    private PdfListAdapter adapter;
    private String password;

    /**
     * The screen is started for result, so the caller has to be an Activity; count is handed to
     * the adapter as given rather than read from the document.
     */
    public static void start(final Activity context, final int position, final String path, final int count, final String password) {
        Intent intent = new Intent(context, PdfListActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("path", path);
        intent.putExtra("count", count);
        intent.putExtra("password", password);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pdf_thumb);
        position = getIntent().getIntExtra("position", 0);
        path = getIntent().getStringExtra("path");
        password = getIntent().getStringExtra("password");
        pdfDocument = new PdfDocument();
        // With a null path initViews never runs, so neither the grid nor the toolbar and its back
        // listener are set up; when open throws, a short message is shown and the screen closes.
        if (path != null) {
            try {
                pdfDocument.open(context, new File(path), password);
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "文件打开失败，请查看原文件", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading indicator that finishWithResult shows just before it finishes.
        dismissLoading();
        pdfDocument.close();
    }

    @Override
    public void initViews() {
        super.initViews();
        setupToolbar();
        recyclerView = (RecyclerView) findViewById(IdRes.rv_photo);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new RecyclerViewGridDivider(3, DensityUtil.dp2px(context, 48.0F), DensityUtil.dp2px(context, 15.0F)));
        // A missing "count" extra reaches the adapter as 0.
        adapter = new PdfListAdapter(context, position, pdfDocument, getIntent().getIntExtra("count", 0));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every drag start sets render mode 1 on the shared document, and nothing on this
                // screen sets another mode.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    pdfDocument.setRenderMode(1);
                }
            }
        });

        // SNAP_TO_START aligns the target row with the top edge; page index 7 is in row 2 (7 / 3)
        // of the 3-column grid, so that row scrolls to the top when enough rows follow it.
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        scroller.setTargetPosition(position);
        recyclerView.getLayoutManager().startSmoothScroll(scroller);
    }

    private void setupToolbar() {
        try {
            // Bad or missing colour strings throw inside this try and leave the layout's default
            // colours; the back listener below is installed either way.
            findViewById(IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkPdfManager.navBarColor));
            TextView tv_title = (TextView) findViewById(IdRes.tv_title);
            tv_title.setTextColor(Color.parseColor(SdkPdfManager.navBarTitleColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Takes the page index picked in the grid and returns it under "position"; the loading
     * indicator shown first is dismissed in onDestroy.
     */
    public void finishWithResult(int position) {
        showLoading(context);
        setResult(Activity.RESULT_OK, new Intent().putExtra("position", position));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop and is paired with resume in onResume, so the two calls always
        // alternate over the screen's life.
        pdfDocument.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pdfDocument.resume();
    }
}

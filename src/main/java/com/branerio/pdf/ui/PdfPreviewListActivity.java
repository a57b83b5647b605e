/*
 * Shows a three-column grid of a local PDF's pages, opened without a password, and returns the
 * chosen page index to the launching activity. start passes the page index, path and page count.
 * onCreate opens the document before building the grid, so a failed open shows a short message and
 * closes the screen. The adapter shares the PdfDocument, the grid scrolls to the incoming page,
 * and finishWithResult sends the index back as "position" with RESULT_OK. Pause, resume and close
 * follow onStop, onResume and onDestroy.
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
import com.branerio.pdf.adapter.PdfPreviewListAdapter;
import com.branerio.pdf.base.BaseActivity;
import com.branerio.pdf.util.DensityUtil;
import com.branerio.pdf.view.RecyclerViewGridDivider;

import java.io.File;

public class PdfPreviewListActivity extends BaseActivity {

    /**
     * PdfPreviewActivity's onActivityResult matches on this constant before it reads the returned
     * page.
     */
    public static final int REQUEST_CODE = 0x0d48;

    private RecyclerView recyclerView;
    private PdfDocument pdfDocument;
    private int position;
    private String path;
    private PdfPreviewListAdapter adapter;

    /**
     * Needs an Activity because the grid is started for result; count is taken as given rather
     * than read from the document.
     */
    public static void start(final Activity context, final int position, final String path, final int count) {
        Intent intent = new Intent(context, PdfPreviewListActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("path", path);
        intent.putExtra("count", count);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pdf_thumb);
        position = getIntent().getIntExtra("position", 0);
        path = getIntent().getStringExtra("path");
        pdfDocument = new PdfDocument();
        // A null path skips both the open and initViews, leaving the bare layout.
        if (path != null) {
            try {
                pdfDocument.open(context, new File(path));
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
        // Hides the loading indicator that finishWithResult shows just before finishing.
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
        // A missing "count" extra gives the adapter 0.
        adapter = new PdfPreviewListAdapter(context, position, pdfDocument, getIntent().getIntExtra("count", 0));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every drag start sets render mode 1 on this screen's document; no other mode is
                // set here.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    pdfDocument.setRenderMode(1);
                }
            }
        });

        // SNAP_TO_START aligns the target row with the top edge; page index 5 sits in row 1 (5 /
        // 3) of the 3-column grid.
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
            // Bad or missing colour strings throw inside the try and leave the default colours;
            // the back listener below is set either way.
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
     * Takes the page index chosen in the grid; the loading indicator is shown first and dismissed
     * in onDestroy.
     */
    public void finishWithResult(int position) {
        showLoading(context);
        setResult(Activity.RESULT_OK, new Intent().putExtra("position", position));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called on every stop and paired with resume in onResume.
        pdfDocument.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pdfDocument.resume();
    }
}

/*
 * Lists the CertInfo entries handed over in the intent; when one is tapped, it passes that entry
 * to an open MuPDFCore and then opens ElectronicSignResultActivity for it. The list and document
 * path arrive as extras. loadSignatures opens the core through DocumentLoader and builds the
 * adapter only when that succeeds, so the click handler can rely on the core being set.
 */
package com.branerio.pdf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.branerio.pdf.AppResources.IdRes;
import com.branerio.pdf.AppResources.LayoutRes;
import com.branerio.pdf.SdkPdfManager;
import com.branerio.pdf.adapter.SigntureAdapter;
import com.branerio.pdf.base.BaseActivity;
import com.branerio.pdf.bean.CertInfo;
import com.branerio.pdf.util.DocumentLoader;

import java.util.ArrayList;

public class SigntureListActivity extends BaseActivity {

    /**
     * The request code used with startActivityForResult in start.
     */
    public static final int REQUEST_CODE = 0x01;

    private RecyclerView recyclerView;
    private SigntureAdapter adapter;
    private MuPDFCore core;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public static void start(Context context, ArrayList<CertInfo> list, String path) {
        Intent intent = new Intent(context, SigntureListActivity.class).putExtra("list", list).putExtra("path", path);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_signture_list);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        setupToolbar();
        recyclerView = (RecyclerView) findViewById(IdRes.rv_show);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        loadSignatures();
    }

    @SuppressWarnings("unchecked")
    private void loadSignatures() {
        // Unchecked cast of the serializable extra; without a "list" extra this is null and is
        // passed to the adapter as null.
        ArrayList<CertInfo> list = (ArrayList) getIntent().getSerializableExtra("list");
        String path = getIntent().getStringExtra("path");
        core = DocumentLoader.openCore(context, path);
        // When openCore returns null no adapter is set, so the list stays empty and no click can
        // reach the null core.
        if (core != null) showSignatures(list);
    }

    private void showSignatures(ArrayList<CertInfo> list) {
        adapter = new SigntureAdapter(context, list);
        adapter.setListener(new SigntureAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped CertInfo goes to the core first, all rows are rebound, and then the
                // same object is passed to the result screen, so that screen gets the object after
                // the core call has seen it.
                core.getSignatureInformationByCoordinate((CertInfo) adapter.getSignatures().get(position));
                adapter.notifyDataSetChanged();
                ElectronicSignResultActivity.start(context, (CertInfo) adapter.getSignatures().get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        try {
            // Colour parse failures are printed and leave the default colours; the back listener
            // below is set regardless.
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

    @Override
    protected void onDestroy() {
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        super.onDestroy();
    }

}

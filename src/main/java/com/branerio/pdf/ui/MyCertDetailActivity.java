/*
 * Shows the details of one certificate from the CertInfo in the launch intent. onCreate sets the
 * layout, initViews colours the toolbar and finds the text views, and bindCertInfo fills issuer,
 * serial, signer, validity range and, when known, the signature algorithm. initViews must run
 * first because bindCertInfo uses the view fields it assigns.
 */
package com.branerio.pdf.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.branerio.pdf.AppResources;
import com.branerio.pdf.SdkPdfManager;
import com.branerio.pdf.bean.CertInfo;
import com.branerio.pdf.base.BaseActivity;
import com.branerio.pdf.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 证书详情
 */
public class MyCertDetailActivity extends BaseActivity {

    private TextView nameView;
    private TextView authorView;
    private TextView serialView;
    private TextView timeView;
    private TextView signAlgorithmView;


    private CertInfo certInfo;

    public static void start(Context context, CertInfo info) {
        Intent intent = new Intent(context, MyCertDetailActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_mycert_detail);
        certInfo = (CertInfo) getIntent().getSerializableExtra("info");
        initViews();
        // bindCertInfo reads certInfo without a null check, so the "info" extra must be present.
        bindCertInfo(certInfo);
    }

    private void bindCertInfo(CertInfo info) {
        // Hidden first, so that an empty issuer leaves the image invisible.
        findViewById(AppResources.IdRes.yinzhang_iv).setVisibility(View.INVISIBLE);
        authorView.setText(info.getIssuer() != null ? info.getIssuer() : "");
        serialView.setText(info.getSerial() != null ? info.getSerial() : "");
        nameView.setText(info.getSigner() != null ? info.getSigner() : "");
        // Both dates go through formatCertDate, so a missing date fills its slot with an empty
        // string.
        timeView.setText(String.format(getString(AppResources.StringRes.text_data_range), formatCertDate(info.getStartTime()), formatCertDate(info.getEndTime())));
        if (!StringUtil.isEmpty((CharSequence) info.getAlg())) {
            //需要显示签名算法
            signAlgorithmView.setText(info.getAlg());
            findViewById(AppResources.IdRes.ll_signAlgorithm).setVisibility(View.VISIBLE);
            if (info.getAlg().equals("1.2.156.10197.1.501")) {
                signAlgorithmView.setText("SM2");
            } else if (info.getAlg().toLowerCase().contains("rsa")) {
                signAlgorithmView.setText("RSA");
            }
        }
        if (!StringUtil.isEmpty((CharSequence) info.getIssuer())) {
            // The issuer is lowercased before the substring test, so the match ignores case.
            findViewById(AppResources.IdRes.yinzhang_iv).setVisibility(info.getIssuer().toLowerCase().contains("gdca") ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Removes all spaces, parses yyyy-MM-dd:HH:mm:ss and keeps only yyyy.MM.dd; e.g. "YYYY-MM-DD :
     * hh:mm:ss" becomes "YYYY-MM-DD:hh:mm:ss" and then "YYYY.MM.DD". Null, empty or all-space
     * input gives "". A parse failure returns the space-stripped text.
     */
    private String formatCertDate(String time) {
        if (StringUtil.isEmpty((CharSequence) time)) {
            return "";
        }
        String text = time.replaceAll(" ", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy.MM.dd");
        try {
            if (!StringUtil.isEmpty((CharSequence) text)) {
                Date date = format.parse(text);
                return resultFormat.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return text;
        }
        return "";
    }

    @Override
    public void initViews() {
        super.initViews();
        initToolbar();
        nameView = findViewById(AppResources.IdRes.tv_name);
        authorView = findViewById(AppResources.IdRes.tv_author);
        serialView = findViewById(AppResources.IdRes.tv_serial);
        timeView = findViewById(AppResources.IdRes.tv_time);
        signAlgorithmView = findViewById(AppResources.IdRes.tv_signAlgorithm);
    }

    /**
     * A colour string that fails to parse is caught and printed. The back listener is set
     * regardless and finishes the activity.
     */
    private void initToolbar() {
        try {
            findViewById(AppResources.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkPdfManager.navBarColor));
            ((TextView) findViewById(AppResources.IdRes.tv_title)).setTextColor(Color.parseColor(SdkPdfManager.navBarTitleColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(AppResources.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

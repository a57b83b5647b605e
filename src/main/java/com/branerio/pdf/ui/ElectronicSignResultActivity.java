/*
 * Shows the outcome of checking one signature. onCreate reads the CertInfo from the launch intent
 * once and colours the toolbar from SdkPdfManager's static colour strings. initViews then fills
 * the signer, a reformatted signing time, a valid or invalid status with its icon and a conclusion
 * text. Finally it wires a button that opens MyCertDetailActivity with the same CertInfo.
 */
package com.branerio.pdf.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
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
 * 签名验证结果
 */
public class ElectronicSignResultActivity extends BaseActivity {

    private ImageView fileStatusIcon;
    private TextView fileStatusView;
    private TextView signerView;
    private TextView signTimeView;
    private TextView conclusionView;

    private CertInfo signInfo;

    /**
     * The CertInfo travels as a Serializable extra under the key "info", which onCreate reads back
     * with the same key.
     */
    public static void start(Context context, CertInfo info) {
        Intent intent = new Intent(context, ElectronicSignResultActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initViews, since both look up views by id.
        setContentView(AppResources.LayoutRes.activity_electrosign_result);
        signInfo = (CertInfo) getIntent().getSerializableExtra("info");
        initToolbar();
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        signerView = findViewById(AppResources.IdRes.tv_signer);
        signTimeView = findViewById(AppResources.IdRes.tv_sign_time);
        conclusionView = findViewById(AppResources.IdRes.tv_conclusion);
        fileStatusView = findViewById(AppResources.IdRes.tv_file_status);
        fileStatusIcon = findViewById(AppResources.IdRes.iv_file_status);
        // With no CertInfo extra, every view keeps its layout defaults and the certificate button
        // gets no listener.
        if (signInfo != null) {
            signerView.setText(signInfo.getSigner() != null ? signInfo.getSigner() : "");
            StringBuffer stringBuffer = new StringBuffer();
            if (!StringUtil.isEmpty((CharSequence) signInfo.getSignTime())) {
                // Digits are taken at fixed offsets after the first colon, so a value shaped like
                // prefix:YYYYMMDDhhmmss becomes YYYY.MM.DD hh:mm:ss. With no colon, indexOf gives
                // -1 and reading starts at index 0. At least 14 characters must follow that point.
                int historyIndex = signInfo.getSignTime().indexOf(":");
                stringBuffer.append(signInfo.getSignTime().substring(historyIndex + 1, historyIndex + 5)).append(".").append(signInfo.getSignTime().substring(historyIndex + 5, historyIndex + 7))
                        .append(".").append(signInfo.getSignTime().substring(historyIndex + 7, historyIndex + 9)).append(" ").append(signInfo.getSignTime().substring(historyIndex + 9, historyIndex + 11))
                        .append(":").append(signInfo.getSignTime().substring(historyIndex + 11, historyIndex + 13)).append(":").append(signInfo.getSignTime().substring(historyIndex + 13, historyIndex + 15));
                signTimeView.setText(stringBuffer);
            }
            if (signInfo.isSignatureValid()) {
                fileStatusView.setText(getString(AppResources.StringRes.text_signture_stauts_valid));
                fileStatusIcon.setImageResource(AppResources.DrawableRes.youxiao);
                // When a timestamp time is present, it is shifted by formatSignTime and inserted
                // twice into the valid-detail string; otherwise a text without a time is shown.
                if (!StringUtil.isEmpty((CharSequence) signInfo.getTsTime())) {
                    String time = formatSignTime(signInfo.getTsTime());
                    conclusionView.setText(String.format(getString(AppResources.StringRes.text_signture_valid_detail), time, time));

                } else {
                    conclusionView.setText(getString(AppResources.StringRes.text_signture_valid_detail_s));
                }
            } else {
                fileStatusView.setText(getString(AppResources.StringRes.text_signture_stauts_unvalid));
                fileStatusIcon.setImageResource(AppResources.DrawableRes.wuxiao);
                conclusionView.setText(getString(AppResources.StringRes.text_signture_unvalid_detail));
            }
            // canCheckCert decides whether the button is enabled, but the click listener is
            // attached either way.
            findViewById(AppResources.IdRes.bt_check_cert).setEnabled(canCheckCert());
            findViewById(AppResources.IdRes.bt_check_cert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCertDetailActivity.start(context, signInfo);
                }
            });

        }
    }

    /**
     * A valid signature always allows opening the detail screen. An invalid one allows it only
     * when at least one of subject, issuer or serial is non-empty.
     */
    private boolean canCheckCert() {
        if (signInfo.isSignatureValid()) {
            return true;
        }
        if (!StringUtil.isEmpty((CharSequence) signInfo.getSubject()) || !StringUtil.isEmpty((CharSequence) signInfo.getIssuer()) || !StringUtil.isEmpty((CharSequence) signInfo.getSerial())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the first 14 characters as YYYYMMDDhhmmss and builds the dotted form. It then parses
     * that in the device's default time zone, adds eight hours and formats it back in the same
     * pattern.
     */
    private String formatSignTime(String signTime) {
        StringBuffer signBuffer = new StringBuffer();
        signBuffer.append(signTime.substring(0, 4))
                .append(".")
                .append(signTime.substring(4, 6))
                .append(".")
                .append(signTime.substring(6, 8))
                .append(" ")
                .append(signTime.substring(8, 10))
                .append(":")
                .append(signTime.substring(10, 12))
                .append(":")
                .append(signTime.substring(12, 14));
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            //从0时区转为东八区
            long time = mSimpleDateFormat.parse(signBuffer.toString()).getTime();
            // 28800000 ms is 8 × 3600 × 1000, i.e. eight hours.
            time += 28800000;
            return mSimpleDateFormat.format(new Date(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails; the dotted text is returned without the shift.
        return signBuffer.toString();
    }

    /**
     * A colour string that fails to parse is caught, so the layout's colours stay for whatever was
     * not yet set. The back button listener is attached in every case and just finishes the
     * activity.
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

/*
 * Opening activation screen. It shows the stored site url and a start button that asks whether to
 * scan a site QR code or choose from the site list in SearchListActivity. A scan is parsed in the
 * same three-field format and applied the same way SearchListActivity does it, leading to worker
 * ID input. Between onCreate and onDestroy the screen is subscribed to ActivateFinishEvent and
 * closes itself when that event arrives. Pressing back reports a cancelled result to SdkManager.
 */
package com.branerio.sdk.facesign.activate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.WebActivity;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.qs.QSManager;
import com.branerio.sdk.qs.QrcodeScanListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetupCertActivity extends BaseActivity {
    private TextView siteView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SetupCertActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_setup_cert);

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN mode delivers the event on the main thread. Any posted ActivateFinishEvent closes this
     * screen, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ActivateFinishEvent event) {
        finish();
    }

    @Override
    public void initView() {
        super.initView();
        applyToolbarStyle();
        findViewById(ResourceIds.IdRes.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanDialog();
            }
        });

        findViewById(ResourceIds.IdRes.ll_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an in-app web page titled "What is a digital certificate".
                WebActivity.start(context, "http://m.certsite.example/certificate.html", "什么是数字证书");
            }
        });

        siteView = (TextView) findViewById(ResourceIds.IdRes.tv_site);
        // Shows the url saved by an earlier applyHospitalConfig, if there is one.
        siteView.setText(PreferencesHelper.getUrl(context));
    }

    private void applyToolbarStyle() {
        // Color.parseColor throws IllegalArgumentException if navBarColor or navBarTitleColor is
        // not a colour string it recognises, such as "#RRGGBB".
        findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView) findViewById(ResourceIds.IdRes.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
    }

    @Override
    public void onBackPressed() {
        // The cancel result (success false, code -1) is reported before super.onBackPressed closes
        // the screen.
        SdkManager.getInstance().onFaceResult(false, -1, "用户取消");
        super.onBackPressed();
    }

    /**
     * 提示用户是否需要扫描二维码
     */
    private void showScanDialog() {
        // Cancel opens the site list and confirm starts a scan. In both cases this screen stays
        // open underneath until applyHospitalConfig finishes it or an ActivateFinishEvent arrives.
        DialogHelper.getInstance().showDialogWithClose(this, getString(ResourceIds.StringIds.tip_jump_scan_qr_code), getString(ResourceIds.StringIds.button_cancel), getString(ResourceIds.StringIds.tip_scan_qr_code), true, new SimpleCallbackAdapter() {
            @Override
            public void onCancel() {
                SearchListActivity.start(context);
            }

            @Override
            public void onConfirm() {
                startQrcodeScan();
            }

            @Override
            public void onDismiss2() {

            }
        });
    }

    /**
     * 扫描二维码获取医院信息
     */
    private void startQrcodeScan() {
        // Parses the scan the same way SearchListActivity does: "a=s1&b=id1&c=sec1" gives site s1,
        // ID id1 and secret sec1. Too few pairs, or an empty value such as "a=", throws inside the
        // try and shows the error dialog. The toast and return happen only when all three values
        // are empty.
        QSManager.getInstance().requestQrcode(context, -1, new QrcodeScanListener() {
            @Override
            public void onFinish(Object... obj) {
                //格式：键={站点}&键={站点id}&键={站点秘钥}
                String qrcodeResult = (String) obj[0];
                Log.d("facesign_debug", "---qrcodeResult received");
                try {
                    String[] infors = qrcodeResult.split("&");
                    String appUrl = infors[0].split("=")[1];
                    String appId = infors[1].split("=")[1];
                    String appSecret = infors[2].split("=")[1];
                    if (StringUtils.isEmpty(appUrl) && StringUtils.isEmpty(appId) && StringUtils.isEmpty(appSecret)) {
                        Toast.makeText(context, CaErrorCode.QRCODE_FAIL.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The uuid is cleared because the site comes from the QR code rather than from
                    // a list entry.
                    PreferencesHelper.clearUuid(context);
                    applyHospitalConfig(appUrl, appId, appSecret);
                } catch (Exception e) {
                    e.printStackTrace();
                    showQrcodeError();
                }
            }
        });
    }

    private void showQrcodeError() {
        showTitledMessage(this, getString(ResourceIds.StringIds.dialog_title), getString(ResourceIds.StringIds.tip_qrcode_error), getString(ResourceIds.StringIds.button_ok), new SimpleCallbackAdapter() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDismiss2() {

            }
        });
    }

    /**
     * Saves the site and credentials and initialises the SDK. Only if the url read back from
     * preferences is non-empty does it open worker ID input and close this screen; otherwise a
     * toast asks the user to choose a hospital.
     */
    private void applyHospitalConfig(String url, String appId, String appSecret) {
        PreferencesHelper.saveUrl(this, url);
        SdkManager.setSelfSite(this, url);
        PreferencesHelper.saveAppIdAndSecret(this, appId, appSecret);
        SdkManager.init(getApplication(), appId, appSecret);
        if (!TextUtils.isEmpty(PreferencesHelper.getUrl(context))) {
            WorkerIDInputActivity.start(context);
            finish();
        } else {
            Toast.makeText(this, getString(ResourceIds.StringIds.text_choose_hospital), Toast.LENGTH_SHORT).show();
        }
    }
}

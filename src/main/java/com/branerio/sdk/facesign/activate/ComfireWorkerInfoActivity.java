/*
 * Shows the cached worker details before certificate activation: masked name and phone, plus one
 * row per comma-separated work number. The start button drives the activation flow. It checks
 * account status and type and may request real-name auth. It then runs SMS verification, stores
 * the returned push id, may set a PIN and may collect a handwritten signature, ending in
 * finishFlow, which opens FinishCertAcitivity. That screen posts ActivateFinishEvent on EventBus,
 * and this screen closes when it receives one. A long press on the QR image saves it to the
 * gallery, asking for storage permission first if needed.
 */
package com.branerio.sdk.facesign.activate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.LoginType;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.branerio.sdk.facesign.writing.HandwritingSignatureActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活申请前的信息确认
 *
 */
public class ComfireWorkerInfoActivity extends BaseActivity {
    /**
     * Read from CloudBizInfo.getInstance in onCreate before initView, which reads it straight
     * away; the flow updates it and caches it back.
     */
    private CloudBizInfo bizInfo;//工号信息
    private ImageView qrCodeView;
    private TextView qrCodeTip;

    /**
     * The highlight is placed by position. The prefix before the number is 5 characters, so the
     * span runs from 5 to 5 plus the number's length (5 to 14 here). The two constants must stay
     * in step.
     */
    private static final String qqGroupText = "QQ群号：123456789";
    private static final String qqGroupNumber = "123456789";
    /**
     * Matched in onRequestPermissionsResult to finish a QR save once permission arrives.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 999;//申请存储权限的请求码

    /**
     * 检查存储权限
     */
    private boolean requestStoragePermission() {
        // Returns true only when the permission is already granted. Otherwise it fires the request
        // and returns false, and saving happens later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            return false;
        }
        return true;
    }

    private void startCertFlow() {
        // SMS verification comes first; nothing below runs unless result is 1.
        PinManager.getInstance().startSmsVerify(context, bizInfo.getRelBizNo(), new PinManager.SmsCodeListener() {
            @Override
            public void onResult(int result, String s, ResponseContent responseContent) {
                if (result == 1) {
                    //保存 jpushUuid
                    try {
                        JSONObject jsonObject = new JSONObject(responseContent.getContent());
                        // Takes jpushUuid, falling back to uuid when that is empty or the text
                        // "null". The chosen value is cached, saved and passed to onEvent with 0.
                        bizInfo.setJpushUuid(jsonObject.optString("jpushUuid"));
                        if (TextUtils.isEmpty(bizInfo.getJpushUuid()) || "null".equals(bizInfo.getJpushUuid())) {
                            bizInfo.setJpushUuid(jsonObject.optString("uuid"));
                        }
                        CloudBizInfo.getInstance(context).cache(bizInfo);
                        CloudBizInfo.getInstance(context).saveLocation(context);
                        SdkManager.getInstance().onEvent(0, bizInfo.getJpushUuid());
                    } catch (JSONException e) {
                        // A parse failure skips the caching, but the flow still goes on to the
                        // certificate and stamp checks below.
                        e.printStackTrace();
                    }

                    // certStatus 0 sends the user through PIN setting first; otherwise the stamp
                    // check runs at once. In both branches stampStatus 0 opens handwriting capture
                    // and any other value ends the flow.
                    if (bizInfo.getCertStatus() == 0) {
                        PinManager.getInstance().openPinSetting(context, bizInfo.getRelBizNo(), new PinManager.SettingListener() {
                            @Override
                            public void onError3(int step, int result, String message) {
                                // Only step 1 callbacks continue the flow; the result and message
                                // are not checked.
                                if (step == 1) {
                                    if (bizInfo.getStampStatus() == 0) {
                                        //没有电子签名
                                        HandwritingSignatureActivity.startWithColor(context, bizInfo.getRelBizNo(), false);
                                    } else {
                                        //流程结束
                                        finishFlow();
                                    }
                                }
                            }
                        });
                    } else {
                        if (bizInfo.getStampStatus() == 0) {
                            //没有电子签名
                            HandwritingSignatureActivity.startWithColor(context, bizInfo.getRelBizNo(), false);
                        } else {
                            //流程结束
                            finishFlow();
                        }
                    }
                }
            }
        });
    }

    private void finishFlow() {
        // The finish screen reports the result and posts ActivateFinishEvent, which closes the
        // flow's other screens.
        FinishCertAcitivity.start(context);
        finish();
    }

    /**
     * 从服务器获取业务信息
     */
    private void fetchBizInfo() {
        // Loading is shown around the request. On success the returned JSON replaces and saves the
        // cached info and FinishCertAcitivity opens. Every failure path shows a message with the
        // OK button; exceptions thrown while sending are only printed.
        try {
            SignRequests.prepareBind(context, bizInfo.getPhoneNo(), LoginType.Phone, new RequestCallBack() {
                @Override
                public void onAfter() {

                    hideLoading();
                }

                @Override
                public void onBefore() {
                    showLoading(context);
                }

                @Override
                public void onError(int status, Call call, Exception e) {
                    showMessage(context, e.getMessage(), getString(R.string.button_ok));
                }

                @Override
                public void onFail(int code, String message) {
                    showMessage(context, message, getString(R.string.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    if (responseContent.isSuccess()) {
                        CloudBizInfo info = JsonUtils.getInstance().fromJson(responseContent.getContent(), CloudBizInfo.class);
                        CloudBizInfo.getInstance(context).cache(info);
                        CloudBizInfo.getInstance(context).saveLocation(context);

                        FinishCertAcitivity.start(context);
                    } else {
                        showMessage(context, responseContent.getMessage(), getString(R.string.button_ok));
                    }
                }

                @Override
                public void onTimeout(boolean status, String code) {
                    showMessage(context, code, getString(R.string.button_ok));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTheme() {
        // Colors come from SdkManager's static fields through Color.parseColor, which needs a
        // valid color string.
        findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar back clears the cached info, as the hardware back does.
                CloudBizInfo.clean(context);
                finish();
            }
        });
    }

    public static void start(Context context) {
        Intent in = new Intent(context, ComfireWorkerInfoActivity.class);
        context.startActivity(in);
    }

    private void saveQrCode() {
        // Decodes the bundled QR drawable and inserts it into MediaStore; an empty returned URI
        // string counts as failure.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_customer_service);
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "qrcode", "customer_service");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            //刷新相册
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
        }
    }

    @Override
    public void initView() {
        super.initView();
        applyTheme();
        ((TextView) findViewById(R.id.tv_name)).setText(bizInfo.getIgnoreName());
        ((TextView) findViewById(R.id.tv_phone)).setText(bizInfo.getIgnorePhone());
        qrCodeTip = (TextView) findViewById(R.id.tv_qrCodeTip);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrCode);
        //工号信息
        if (!TextUtils.isEmpty(bizInfo.getBizInfo())) {
            // For example, "A1,B2" gives two rows, 工号1 with A1 and 工号2 with B2.
            LinearLayout ll_workerNo = findViewById(R.id.ll_workerNo);
            String[] workerNoArr = bizInfo.getBizInfo().split(",");
            for (int j = 0; j < workerNoArr.length; j++) {
                View worker_view = LayoutInflater.from(context).inflate(R.layout.item_comfire_worker_info, null);
                ((TextView) worker_view.findViewById(R.id.tv_title)).setText("工号" + (j + 1));
                ((TextView) worker_view.findViewById(R.id.tv_content)).setText(workerNoArr[j] + "");
                ll_workerNo.addView(worker_view);
            }
        }
        //设置QQ群文字样式
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(qqGroupText);
        // With EXCLUSIVE_INCLUSIVE, text typed at the span's end would also be colored.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_normal_blue)), 5, 5 + qqGroupNumber.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        qrCodeTip.setText(spannableStringBuilder);

        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 blocks with a dialog. Type 0 needs realNameState 3, or a successful
                // requestAuth, before startCertFlow. Any other type, or null info, starts the flow
                // directly.
                if (bizInfo != null && bizInfo.getStatus() == 0) {
                    DialogHelper.showDefaultDialog(null, "您的账号目前为停用状态，不可申请证书，请联系管理员修改状态。", null, "明白了", null);
                    return;
                }

                if (bizInfo != null && bizInfo.getType() == 0) {
                    if (bizInfo.getRealNameState() == 3) {
                        startCertFlow();
                    } else {
                        SdkManager.getInstance().requestAuth(context, bizInfo.getRelBizNo(), new GdcaResultListener() {
                            @Override
                            public void onResultError(int code, String error) {
                                showMessage(context, error, getString(R.string.button_ok));
                            }

                            @Override
                            public void onResultSuccess(String message) {
                                startCertFlow();
                            }
                        });
                    }
                } else {
                    startCertFlow();
                }
            }
        });

        // Saves the bundled QR image on long press, once storage permission is available.
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true to consume the long press whether or not saving ran now.
                if (requestStoragePermission()) {
                    saveQrCode();
                }
                return true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // Saves once as soon as any result is granted; if all are denied nothing happens.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 获得授权
                        saveQrCode();
                        return;
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 10002 ends the flow, the same as the path without
        // handwriting.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            //流程结束
            finishFlow();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the cached info after the default back handling.
        super.onBackPressed();

        CloudBizInfo.clean(context);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfire_worker_info);
        // The guard avoids registering twice; EventBus treats a second register as an error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must be set before initView, which reads its fields.
        bizInfo = CloudBizInfo.getInstance(context);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that the bus no longer delivers events to this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 事件
     *
     * @param event 激活结束事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ActivateFinishEvent event) {
        //业务职责，这里只是关闭页面
        finish();
    }
}

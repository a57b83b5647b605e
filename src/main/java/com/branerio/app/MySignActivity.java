/*
 * Shows the user's handwritten signature image and offers a reset entry. Each time the screen
 * resumes, and when a result with request code 10002 comes back as RESULT_OK, it reads the
 * relBizNo from the shared CloudBizInfo and asks SdkManager for the signature. The signature
 * arrives as Base64 text and is decoded into the ImageView. Errors from that fetch are shown in an
 * alert dialog.
 */
package com.branerio.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseActivity;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.SignImageCallback;
import com.branerio.sdk.facesign.model.CloudBizInfo;

/**
 * 我的签名界面
 */

public class MySignActivity extends BaseActivity {

    /**
     * Set in initView from onCreate; the signature callback writes into it, so the lookup has to
     * happen before onResume starts any fetch.
     */
    private ImageView signImage;

    /**
     * Convenience launcher; starts the screen without a request code.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MySignActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        initToolbar();

        signImage = (ImageView) findViewById(R.id.iv_sign);

        // The reset entry passes the current relBizNo to SdkManager.handwritingSign.
        findViewById(R.id.rl_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
                SdkManager.getInstance().handwritingSign(mContext,
                        bizInfo.getRelBizNo(),
                        new SignImageCallback() {
                            @Override
                            public void onSuccess(String signBase64) {

                            }

                            @Override
                            public void onError(int errorCode, String message) {

                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means the image is fetched on first display and again every time the user
        // comes back to this screen.
        refreshSign();
    }

    private void refreshSign() {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
        loadSignImage(bizInfo.getRelBizNo());
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10002 is handled; other codes, or any result other than RESULT_OK,
        // leave the image as it is.
        switch (requestCode) {
            case 10002:
                if (resultCode == RESULT_OK) {
                    refreshSign();
                }
                break;
        }
    }

    private void loadSignImage(String relBizNum) {
        SdkManager.getInstance().getSignImage(mContext,
                relBizNum,
                new SignImageCallback() {
                    @Override
                    public void onSuccess(String signBase64) {
                        // The Base64 string is decoded with NO_WRAP, and the whole byte range is
                        // turned into a Bitmap before it is set on the view.
                        byte[] bytes = Base64.decode(signBase64, Base64.NO_WRAP);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        signImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // The SDK's error message is shown as-is with a single OK button.
                        showAlertDialog(mContext, message,
                                getString(R.string.button_ok));
                    }
                }
        );
    }
}

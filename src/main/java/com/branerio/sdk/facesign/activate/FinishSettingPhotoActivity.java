/*
 * Confirmation shown after a photo has been set. Every exit, whether the toolbar back button, the
 * confirm button or the system back key, starts FaceSettingActivity with true and then finishes
 * this screen.
 */
package com.branerio.sdk.facesign.activate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.base.BaseActivity;

public class FinishSettingPhotoActivity extends BaseActivity {

    private static final String TAG = "gdca/photoActivity";
    private void initTitleBar() {
        findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.WHITE);
        ((TextView) findViewById(ResourceIds.IdRes.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the setting screen with true instead of going back through the task
                // stack.
                FaceSettingActivity.start(FinishSettingPhotoActivity.this, true);
                FinishSettingPhotoActivity.this.finish();
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FinishSettingPhotoActivity.class));
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();
        findViewById(ResourceIds.IdRes.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceSettingActivity.start(FinishSettingPhotoActivity.this, true);
                FinishSettingPhotoActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and already begins finishing this screen, but
        // FaceSettingActivity is still started afterwards.
        super.onBackPressed();
        FaceSettingActivity.start(FinishSettingPhotoActivity.this, true);
        FinishSettingPhotoActivity.this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_finish_setting_photo);
        initView();
    }
}

/*
 * Final screen of the activation flow, and every exit reports a result. Each exit posts an
 * ActivateFinishEvent and calls SdkManager.onFaceResult, then closes. The result is true only from
 * the check-cert button, while the toolbar back button and the system back key both report false
 * with code 0 and an empty message.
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

import org.greenrobot.eventbus.EventBus;

public class FinishCertAcitivity extends BaseActivity {
    private void initTitleBar(){
        // The toolbar colours come from SdkManager's static colour strings, which Color.parseColor
        // must be able to parse.
        findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView)findViewById(ResourceIds.IdRes.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the result is reported, so listeners on
                // ActivateFinishEvent see it before SdkManager's callback runs.
                EventBus.getDefault().post(new ActivateFinishEvent());
                SdkManager.getInstance().onFaceResult(false,0,"");
                finish();
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FinishCertAcitivity.class));
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();
        findViewById(ResourceIds.IdRes.bt_check_cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ActivateFinishEvent());
                SdkManager.getInstance().onFaceResult(true,0,"");
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new ActivateFinishEvent());
        SdkManager.getInstance().onFaceResult(false,0,"");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_finish_cert);
        initView();
    }
}

/*
 * Screen shown after re-certification. The toolbar back button and the confirm button post
 * ActivateFinishEvent and close without reporting a face result. The system back key also reports
 * false to SdkManager.onFaceResult. The check-cert link posts the event, then asks SdkManager for
 * the certificate of the stored business number.
 */
package com.branerio.sdk.facesign.activate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.branerio.sdk.facesign.GdcaCertResultListener;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.CloudCert;

import org.greenrobot.eventbus.EventBus;

public class FinishReCertActivity extends BaseActivity {

    private void initTitleBar(){
        findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView)findViewById(ResourceIds.IdRes.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, this path posts the event without calling onFaceResult.
                EventBus.getDefault().post(new ActivateFinishEvent());
                FinishReCertActivity.this.finish();
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FinishReCertActivity.class));
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();
        findViewById(ResourceIds.IdRes.bt_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ActivateFinishEvent());
                FinishReCertActivity.this.finish();
            }
        });
        findViewById(ResourceIds.IdRes.tv_check_cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is posted before the certificate lookup, so listeners see it even if
                // the lookup later fails.
                EventBus.getDefault().post(new ActivateFinishEvent());

                CloudBizInfo cloudBizInfo = CloudBizInfo.getInstance(context);
                // When no CloudBizInfo is stored, nothing else happens and the screen stays open.
                if (cloudBizInfo!=null){
                    // The lookup uses the relBizNo of the stored CloudBizInfo, and the screen
                    // closes only when onResultSuccess is called.
                    SdkManager.getInstance().getCertInfo(FinishReCertActivity.this.context,cloudBizInfo.getRelBizNo(),new GdcaCertResultListener(){

                        @Override
                        public void onResultSuccess(CloudCert cloudCert) {
                            FinishReCertActivity.this.finish();
                        }

                        @Override
                        public void onResultError(int code, String msg) {
                        }
                    });
                }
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
        setContentView(ResourceIds.LayoutRes.activity_finish_recert);
        initView();
    }
}

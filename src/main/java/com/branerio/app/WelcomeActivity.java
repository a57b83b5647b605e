package com.branerio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.h5.MainH5Activity;
import com.branerio.app.h5.SelectListActivity;
import com.branerio.app.main.MainActivity;
import com.branerio.sdk.facesign.FaceSignListener;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

/**
 * 启动页：首次运行先征得隐私政策同意，再初始化 SDK 并按登录状态跳转。
 */
public class WelcomeActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (H5DataStore.isAgree()) {
            enter();
            return;
        }
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5DataStore.setAgree(true);
                App.getInstance().initServices();
                enter();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void enter() {
        App.initSdk();
        boolean hasSite = !TextUtils.isEmpty(PreferencesHelper.getUrl(this));
        if (H5DataStore.isLoginTypeH5()) {
            if (hasSite && !TextUtils.isEmpty(H5DataStore.getH5LoginUrl())) {
                MainH5Activity.startWithUrl(this, H5DataStore.getH5LoginUrl());
            } else {
                startActivity(new Intent(this, SelectListActivity.class));
            }
        } else if (hasSite && !TextUtils.isEmpty(CloudBizInfo.getInstance(this).getRelBizNo())) {
            MainActivity.startAuto(this);
        } else {
            SdkManager.getInstance().openCertSetup(this, certSetupListener);
        }
        finish();
    }

    /**
     * 证书设置完成（已绑定账号）后进入首页；取消或失败时不跳转。
     */
    private static final FaceSignListener certSetupListener = new FaceSignListener() {
        @Override
        public void onStateChanged(boolean isAuth) {
            Activity top = ActivityUtils.getTopActivity();
            if (top != null && !TextUtils.isEmpty(CloudBizInfo.getInstance(top).getRelBizNo())) {
                MainActivity.startAuto(top);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }

        @Override
        public void onEvent(int state, Object... datas) {
        }
    };
}

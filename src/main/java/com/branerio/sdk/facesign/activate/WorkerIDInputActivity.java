package com.branerio.sdk.facesign.activate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branerio.sdk.facesign.LoginType;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.branerio.sdk.facesign.utils.StringUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 工号/手机号输入：查询绑定信息后进入信息确认
 */
public class WorkerIDInputActivity extends BaseActivity {
    private EditText inputView;
    private RadioGroup loginTypeGroup;

    public static void start(Context context) {
        Intent intent = new Intent(context, WorkerIDInputActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_worker_id_input);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ActivateFinishEvent event) {
        finish();
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView) findViewById(ResourceIds.IdRes.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        inputView = (EditText) findViewById(ResourceIds.IdRes.et_worker_id);
        loginTypeGroup = (RadioGroup) findViewById(ResourceIds.IdRes.rg_login_type);
        findViewById(ResourceIds.IdRes.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputView.getText().toString().trim();
                if (StringUtils.isEmpty(input)) {
                    showMessage(context, getString(ResourceIds.StringIds.hint_input_worker_id), getString(ResourceIds.StringIds.button_ok));
                    return;
                }
                LoginType loginType = loginTypeGroup.getCheckedRadioButtonId() == ResourceIds.IdRes.rb_phone ? LoginType.Phone : LoginType.BizNum;
                prepareBind(input, loginType);
            }
        });
    }

    @Override
    public void onBackPressed() {
        SdkManager.getInstance().onFaceResult(false, -1, "用户取消");
        super.onBackPressed();
    }

    /**
     * 查询工号绑定信息，缓存后进入信息确认
     */
    private void prepareBind(String input, LoginType loginType) {
        try {
            SignRequests.prepareBind(context, input, loginType, new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(context);
                }

                @Override
                public void onAfter() {
                    hideLoading();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int code, String message) {
                    showMessage(context, message, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        CloudBizInfo info = JsonUtils.getInstance().fromJson(content.getContent(), CloudBizInfo.class);
                        CloudBizInfo.getInstance(context).cache(info);
                        CloudBizInfo.getInstance(context).saveLocation(context);
                        ComfireWorkerInfoActivity.start(context);
                    } else {
                        showMessage(context, content.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    showMessage(context, message, getString(ResourceIds.StringIds.button_ok));
                }
            });
        } catch (JSONException e) {
            showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }
}

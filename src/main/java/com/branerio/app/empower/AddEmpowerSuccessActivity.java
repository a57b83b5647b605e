package com.branerio.app.empower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.main.MainActivity;
import com.branerio.app.utils.ToastUtils;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.JsonUtils;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Shown after an authorization is created; can open its detail or return to the main screen.
 */
public class AddEmpowerSuccessActivity extends BaseActivity
        implements View.OnClickListener {
    private Activity activity;

    private TextView backView;
    private Button readButton;

    private String authorizationUuid;


    /**
     * authorizationUuid is the content returned by the create call and is used to fetch the
     * detail.
     */
    public static void launch(Context context, String authorizationUuid) {
        Intent intent = new Intent();
        intent.putExtra("authorizationUuid", authorizationUuid);
        intent.setClass(context, AddEmpowerSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;

        setContentView(R.layout.activity_add_empower_success);

        authorizationUuid = getIntent().getStringExtra("authorizationUuid");

        initView();
        setupToolbar();
        setListeners();
    }


    @Override
    public void initView() {
        backView = (TextView) findViewById(R.id.tv_backToEmpower);
        readButton = (Button) findViewById(R.id.btn_readEmpower);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button returns to the main screen, like the back key and the
                // return link, so the time screen isn't shown again.
                App.getInstance().backToActivity(MainActivity.class);

            }
        });
    }

    private void setListeners() {
        readButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_readEmpower:
                fetchDetail();
                break;
            case R.id.tv_backToEmpower:
                App.getInstance().backToActivity(MainActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Back goes to the main screen and then still passes to the default handling, which also
     * closes this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().backToActivity(MainActivity.class);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void fetchDetail() {
        showProgress(activity);
        try {
            // On success the JSON content is turned into a list item and the detail screen opens
            // with it; this screen then closes so back doesn't return here.
            EmpowerApi.getAuthorizationDetail(activity, authorizationUuid, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    dismiss();

                    // A response that isn't successful shows the server's message and keeps the
                    // user on this screen so they can try again.
                    if (body.isSuccess()) {
                        EmpowerListData.EmpowerRecord record = JsonUtils.getInstance().fromJson(body.getContent(), EmpowerListData.EmpowerRecord.class);

                        EmpowerDetailActivity.start(activity, record,0);
                        finish();
                    } else {
                        ToastUtils.show(App.getInstance().getApplicationContext(), "" + body.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    dismiss();
                    ToastUtils.show(App.getInstance().getApplicationContext(), "" + message);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    dismiss();
                    ToastUtils.show(App.getInstance().getApplicationContext(), "获取授权详情失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

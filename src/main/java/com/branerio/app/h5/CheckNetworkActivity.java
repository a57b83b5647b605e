/*
 * Measures network latency by timing one getAuthInfo request and shows the result as normal, slow
 * or error. onCreate sets the layout and then calls onEmptyHook, which binds the views and starts
 * the first check. The retry button runs the check again. The request callbacks hand the elapsed
 * time to status methods, and these update the views through runOnUiThread.
 */
package com.branerio.app.h5;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseActivity;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.api.PushLoginApi;

import okhttp3.Call;

import org.json.JSONException;

public class CheckNetworkActivity extends BaseActivity {
    private ImageView networkIcon;
    private TextView connectionTipText;
    private TextView connectionStatusText;
    private TextView connectionTimeText;
    private LinearLayout remindLayout;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout. It
     * starts a check right away, so opening the screen triggers a request.
     */
    @Override
    public void onEmptyHook() {
        super.onEmptyHook();
        networkIcon = findViewById(R.id.iv_network);
        connectionTipText = findViewById(R.id.tv_connectionTip);
        connectionStatusText = findViewById(R.id.tv_connectionStatus);
        connectionTimeText = findViewById(R.id.tv_connectionTime);
        remindLayout = findViewById(R.id.ll_remind);
        findViewById(R.id.ll_left).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
        });
        startCheck();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_network);
        // Calling the hook from onCreate makes setup happen once per creation, after the layout
        // exists.
        onEmptyHook();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Sets the views on the UI thread, because the request callbacks may not run there. The remind
     * layout is hidden only in this state.
     */
    private void showNormalStatus(long spend) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remindLayout.setVisibility(View.INVISIBLE);
                networkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_good_network));
                connectionTipText.setText("网络状况正常");
                connectionStatusText.setText("正常");
                connectionTimeText.setText(spend + "ms");
                connectionStatusText.setTextColor(Color.parseColor("#ff52c41a"));
                connectionTimeText.setTextColor(Color.parseColor("#ff52c41a"));
            }
        });
    }

    /**
     * Elapsed time is measured at success, so it covers the full request round trip. Thresholds:
     * up to 300 ms is normal, up to 500 ms is slow, and above that is error. For example, 250
     * gives normal, 420 gives slow and 800 gives error.
     */
    private void onCheckFinished(long startTime) {
        long now = System.currentTimeMillis();
        long spend = now - startTime;
        if (spend <= 300) {
            showNormalStatus(spend);
        } else if (spend <= 500) {
            showSlowStatus(spend);
        } else {
            showErrorStatus(spend);
        }
    }

    /**
     * The status text stays the same as in the normal state. Only the time colour and the shown
     * remind layout mark the connection as slow.
     */
    private void showSlowStatus(long spend) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remindLayout.setVisibility(View.VISIBLE);
                networkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_slow_network));
                connectionTipText.setText("网络状况一般");
                connectionStatusText.setText("正常");
                connectionTimeText.setText(spend + "ms");
                connectionStatusText.setTextColor(Color.parseColor("#ff52c41a"));
                connectionTimeText.setTextColor(Color.parseColor("#fffa8c16"));
            }
        });
    }

    /**
     * Each call takes its own start time before showing the loading indicator, so a retry never
     * reuses an old time. onError and onFail always show the error state whatever the elapsed
     * time, and they also toast the code and message.
     */
    private void startCheck() {
        try {
            long startTime = System.currentTimeMillis();
            showLoading(CheckNetworkActivity.this);
            PushLoginApi.getAuthInfo(CheckNetworkActivity.this, "", "", new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    dismissLoading();
                    long spend = System.currentTimeMillis() - startTime;
                    showErrorStatus(spend);
                    Toast.makeText(CheckNetworkActivity.this, "请求结果: " + code + "," + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(int code, String message) {
                    dismissLoading();
                    long spend = System.currentTimeMillis() - startTime;
                    showErrorStatus(spend);
                    Toast.makeText(CheckNetworkActivity.this, "请求结果: " + code + "," + message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseContent content) throws JSONException {
                    dismissLoading();
                    onCheckFinished(startTime);
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Used both for slow successful responses above 500 ms and for failed requests, so the time
     * shown may come from either case.
     */
    private void showErrorStatus(long spend) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remindLayout.setVisibility(View.VISIBLE);
                networkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_network));
                connectionTipText.setText("网络状况异常");
                connectionStatusText.setText("异常");
                connectionTimeText.setText(spend + "ms");
                connectionStatusText.setTextColor(Color.parseColor("#fff5222d"));
                connectionTimeText.setTextColor(Color.parseColor("#fff5222d"));
            }
        });
    }
}

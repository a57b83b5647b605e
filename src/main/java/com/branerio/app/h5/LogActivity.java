/*
 * Shows the entries that LogUtil.readLogs returns, one per line, with a placeholder when the list
 * is empty. Both callback paths switch to the UI thread before touching the text view, and the
 * back control closes the screen.
 */
package com.branerio.app.h5;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseActivity;
import com.branerio.app.utils.LogUtil;

import java.util.List;

public class LogActivity extends BaseActivity {
    private AppCompatTextView logTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        logTextView = findViewById(R.id.tv_log);
        findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogActivity.this.finish();
            }
        });
        loadLogs();
    }

    /**
     * Each entry gets a trailing newline, so two entries give "a\nb\n". An empty list gives the
     * placeholder text instead.
     */
    private String buildLogText(List<String> logList) {
        if (logList.isEmpty()) {
            return "错误日志为空";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < logList.size(); i++) {
                sb.append(logList.get(i));
                sb.append("\n");
            }
            return sb.toString();
        }
    }

    private void loadLogs() {
        LogUtil.readLogs(new LogUtil.LogCallback() {
            // Replaces the whole text. It is called only from onSuccess through runOnUiThread.
            private void showLogs(List<String> logList) {
                String log = buildLogText(logList);
                logTextView.setText(log);
            }

            @Override
            public void onError(String error) {
                // Errors are appended after a newline to whatever text is already shown, so
                // earlier content is kept.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = logTextView.getText().toString();
                        text = text + "\n" + error;
                        logTextView.setText(text);
                    }
                });
            }

            @Override
            public void onSuccess(List<String> arrayList) {
                runOnUiThread(() -> showLogs(arrayList));
            }
        });
    }
}

/*
 * Shows one authorization record passed in through the intent and lets the user change its state
 * after entering a PIN. start packs the record and the list tab into the intent, and onCreate
 * reads them back before initView and bindData. initView uses the tab to show or hide the two
 * action buttons, and bindData fills the labels and button texts from the record's status. Either
 * button opens showSignDialog, which encrypts the PIN with a public key read from the assets and
 * hands it to submitRequest. Only a successful response returns the app to MainActivity.
 */
package com.branerio.app.empower;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.main.MainActivity;
import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinDialog;
import com.branerio.sdk.facesign.utils.RequestHelper;
import com.branerio.sdk.facesign.utils.CryptoUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

public class EmpowerDetailActivity extends BaseActivity {

    /**
     * Tab of the list this screen was opened from: 0 shows the two action buttons, 1 hides them,
     * and any other value leaves the visibility set in the layout.
     */
    private int tabIndex;
    private EmpowerListData.EmpowerRecord record;
    private CloudBizInfo bizInfo;

    private TextView nameText;
    private TextView bizNoText;
    private TextView authorizedNameText;
    private TextView statusText;
    private TextView timeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private Button frozenButton;
    private Button cancelButton;

    /**
     * Action code sent with the request, set in the click listeners just before showSignDialog: 0
     * from the cancel button, 1 or 2 from the frozen button depending on the record's status.
     */
    private int action = 0;

    /**
     * The record travels as a Serializable extra under "recordListBean" and the tab under
     * "tabItem"; onCreate reads the same two keys back, so they must stay in step.
     */
    public static void start(Context context, EmpowerListData.EmpowerRecord recordBean, int tabItem) {
        Intent starter = new Intent();
        starter.putExtra("recordListBean", recordBean);
        starter.putExtra("tabItem", tabItem);
        starter.setClass(context, EmpowerDetailActivity.class);
        context.startActivity(starter);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empower_detail);
        // bizInfo, record and tabIndex must be set before initView and bindData run, because both
        // read them.
        bizInfo = CloudBizInfo.getInstance(this);
        record = (EmpowerListData.EmpowerRecord) getIntent().getSerializableExtra("recordListBean");
        tabIndex = getIntent().getIntExtra("tabItem", 0);
        initView();
        bindData();
    }

    @Override public void initView() {
        super.initView();
        setupToolbar();

        nameText = findViewById(R.id.tv_name);
        bizNoText = findViewById(R.id.tv_bizno);
        authorizedNameText = findViewById(R.id.tv_bename);
        statusText = findViewById(R.id.tv_status);
        timeText = findViewById(R.id.tv_time);
        startTimeText = findViewById(R.id.tv_timelog_start);
        endTimeText = findViewById(R.id.tv_timelog_end);
        frozenButton = findViewById(R.id.btn_frozen);
        cancelButton = findViewById(R.id.btn_cancel);

        if (tabIndex == 0) {
            frozenButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else if (tabIndex == 1) {
            frozenButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        frozenButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A record with status 0 (shown as 授权中) sends action 1 and a frozen record (status
                // 1) sends 2; for any other status action keeps the value from the last click,
                // which starts at 0.
                if (record.getStatus() == 0) action = 1;
                else if (record.getStatus() == 1) action = 2;

                showSignDialog(EmpowerDetailActivity.this, bizInfo.getRelBizNo(),
                        record.getAuthorizationUuid(), false, action);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancel always sends action 0, whatever the record's status.
                action = 0;
                showSignDialog(EmpowerDetailActivity.this, bizInfo.getRelBizNo(),
                        record.getAuthorizationUuid(), false, action);
            }
        });
    }

    /**
     * Fills the labels from the record; only statuses 0 and 1 relabel the action buttons, and the
     * other statuses leave the button texts from the layout.
     */
    private void bindData() {
        nameText.setText(record.getOriginPersonName());
        authorizedNameText.setText(record.getAuthorizedPersonName());

        // Joins the authorized business numbers with "/" and no trailing separator: ["A","B","C"]
        // gives "A/B/C", a single entry gives itself and an empty list gives an empty string.
        String bizNoStr = "";
        List<String> bizNos = record.getAuthorizedBizNumList();
        for (int i = 0; i < bizNos.size(); i++) {
            bizNoStr += bizNos.get(i);
            if (i < bizNos.size() - 1) bizNoStr += "/";
        }

        bizNoText.setText(bizNoStr);
        // Status 0 is shown in green as 授权中; -1 (失效), 1 (冻结) and 2 (过期) use the orange colour; any
        // other value leaves the status label as laid out.
        if (record.getStatus() == 0) {
            statusText.setText("授权中");
            statusText.setTextColor(getResources().getColor(R.color.color_5FB336));

            frozenButton.setText(getResources().getString(R.string.text_empower_frozen));
            cancelButton.setText(getResources().getString(R.string.text_empower_status_1_cancel));
        } else if (record.getStatus() == -1) {
            statusText.setText("失效");
            statusText.setTextColor(getResources().getColor(R.color.color_FF6010));
        } else if (record.getStatus() == 1) {
            statusText.setText("冻结");
            statusText.setTextColor(getResources().getColor(R.color.color_FF6010));

            frozenButton.setText(getResources().getString(R.string.text_empower_frozen_cancel));
            cancelButton.setText(getResources().getString(R.string.text_empower_status_1_cancel));
        } else if (record.getStatus() == 2) {
            statusText.setText("过期");
            statusText.setTextColor(getResources().getColor(R.color.color_FF6010));
        }

        timeText.setText(record.getAuthorTime());
        startTimeText.setText(record.getAuthorStartTime());
        endTimeText.setText(record.getAuthorEndTime());
    }

    /**
     * The toolbar's back arrow does not just finish this screen; it returns to MainActivity
     * through App.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                App.getInstance().backToActivity(MainActivity.class);
            }
        });
    }

    /**
     * The hardware back key also returns to MainActivity, and the event is still passed to super
     * afterwards.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().backToActivity(MainActivity.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a PinDialog whose confirm step encrypts the entered PIN and sends the request, while
     * cancel only dismisses it. The dialog is passed on so submitRequest can close it once the
     * server answers.
     */
    public void showSignDialog(final Context context, final String bizNo, final String
            authUuid, boolean cancelable, final int actionType) {
        PinDialog signDialog = new PinDialog(context, cancelable);
        signDialog.setPinCallback(new PinDialog.PinCallback() {
            @Override public void onClickSure(final Dialog dialog, StringBuilder pin) {
                try {
                    byte[] buffer;
                    // Reads the public key file from the app's assets on every confirm; its bytes
                    // go to CryptoUtils.encrypt together with the PIN's bytes in the platform
                    // default charset.
                    InputStream is = mContext.getAssets().open("public.key");
                    // Sizes the buffer from available(), so the whole key must be reported at
                    // once.
                    buffer = new byte[is.available()];
                    new DataInputStream(is).readFully(buffer);
                    is.close();
                    byte[] enctrryData = CryptoUtils.encrypt(pin.toString().getBytes(), buffer);
                    // NO_WRAP keeps the Base64 text on a single line with no line breaks.
                    String pinString = Base64.encodeToString(enctrryData, Base64.NO_WRAP);
                    submitRequest(mContext, bizNo, authUuid, pinString, actionType, dialog);
                } catch (Exception e) {
                }
            }

            @Override public void onClickCancel(final Dialog dialog) {
                dialog.dismiss();
            }
        });
        signDialog.show();
    }

    /**
     * Sends the status change. Every callback path closes the PIN dialog when one was given, and
     * only a successful response leaves the screen.
     */
    public void submitRequest(final Context context, final String bizNo, final String authUuid,
                              final String pin, final int actionType, final Dialog dialog) {
        try {
            EmpowerApi.updateEmpowerStatus(context, bizNo, authUuid, pin, actionType, new RequestCallBack() {
                @Override public void onError(int errCode, Call call, Exception e) {
                    showMessage(e.getMessage());
                    if (dialog != null) dialog.dismiss();
                }

                @Override public void onFail(int failCode, String msg) {
                    showMessage(msg);
                    if (dialog != null) dialog.dismiss();
                }

                @Override public void onTimeout(boolean isTimeOut, String message) {
                    super.onTimeout(isTimeOut, message);
                    showMessage(message);
                    if (dialog != null) dialog.dismiss();
                }

                @Override public void onSuccess(ResponseContent responseContent) throws JSONException {
                    // Resets the shared RequestHelper before looking at the result, whether or not
                    // the server accepted the change.
                    RequestHelper.getInstance().reset();
                    if (responseContent.isSuccess()) {
                        Toast.makeText(context, responseContent.getMessage(), Toast.LENGTH_SHORT).show();
                        // On success the message is a toast rather than a dialog, because the
                        // screen is left at once by going back to MainActivity.
                        App.getInstance().backToActivity(MainActivity.class);
                    } else {
                        showMessage(responseContent.getMessage());
                    }
                    if (dialog != null) dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(e.getMessage());
        }
    }

    /**
     * Shows the message in a modal alert with one OK button; neither callback adds anything beyond
     * the default dismissal.
     */
    private void showMessage(String message) {
        showAlertDialog(mContext, message, getString(R.string.button_ok), new DialogCallback() {
            @Override public void ok() {

            }

            @Override public void dismiss() {
                super.dismiss();
            }
        });
    }
}

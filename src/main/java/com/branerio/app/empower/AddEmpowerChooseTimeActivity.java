package com.branerio.app.empower;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.utils.DateUtils;
import com.branerio.app.utils.ToastUtils;
import com.branerio.app.view.DateTimePicker;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinDialog;
import com.branerio.sdk.facesign.utils.CryptoUtils;
import com.branerio.sdk.facesign.utils.ClickUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Lets the user choose a start and end time for the authorization, then asks for a PIN and sends
 * the authorization request.
 */
public class AddEmpowerChooseTimeActivity extends BaseActivity
        implements View.OnClickListener {
    private static final int START_INDEX = 0;
    private static final int END_INDEX = 1;

    private Activity activity;

    private TextView nameView;
    private TextView jobNumberView;
    private TextView phoneView;
    private LinearLayout startTimeLayout;
    private TextView startTimeView;
    private LinearLayout endTimeLayout;
    private TextView endTimeView;
    private Button confirmButton;

    private DateTimePicker picker;

    /**
     * Times are kept as comma-joined fields in this order, e.g. "2024,05,01,09,30"; formatDateTime
     * and the splits below rely on exactly five fields.
     */
    private String timeFormat = "yyyy,MM,dd,HH,mm";
    /**
     * Says which field the next picker result fills: START_INDEX or END_INDEX.
     */
    private int pickTarget = 0;
    private String startTime;
    private String endTime;

    private AddEmpowerInfo.EmpowerRecord record;
    private PinDialog pinDialog;

    public static void launch(Context context, AddEmpowerInfo.EmpowerRecord recordListBean) {
        Intent intent = new Intent();
        intent.putExtra("recordListBean", recordListBean);
        intent.setClass(context, AddEmpowerChooseTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;

        setContentView(R.layout.activity_add_empower_choose_time);

        record = (AddEmpowerInfo.EmpowerRecord) getIntent().getSerializableExtra("recordListBean");

        initView();
        setupToolbar();
        setListeners();
    }

    @Override
    public void initView() {
        nameView = (TextView) findViewById(R.id.tv_name);
        jobNumberView = (TextView) findViewById(R.id.tv_jobNumber);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        startTimeLayout = (LinearLayout) findViewById(R.id.line_startTime);
        endTimeLayout = (LinearLayout) findViewById(R.id.line_endTime);
        startTimeView = (TextView) findViewById(R.id.tv_startTime);
        endTimeView = (TextView) findViewById(R.id.tv_endTime);
        confirmButton = (Button) findViewById(R.id.btn_sure);


        // The picker starts at today's date and the current time; any failure in reading or
        // parsing the time is ignored and the picker keeps its own defaults.
        picker = new DateTimePicker(activity, 0, 3);
        try {
            String nowDateTime = DateUtils.getCurrentTime(timeFormat);
            String[] times = nowDateTime.split(",");

            picker.setDateRangeStart(Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]));
            picker.setDateRangeEnd(2030, 12, 12);
            picker.setTimeRangeStart(0, 0);
            picker.setTimeRangeEnd(23, 59);
            picker.setSelectedItem(Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]), Integer.parseInt(times[3]), Integer.parseInt(times[4]));

        } catch (Exception e) {
        }

        nameView.setText(record.getName());
        List<CustNumDTOs> bizNoList = record.getCustNumDTOs();
        String bizNoItem = "";
        // Work numbers are joined with "/", e.g. A and B give "A/B".
        for (int i = 0 ; i < bizNoList.size() ; i++) {
            bizNoItem += bizNoList.get(i).getBizNum();
            if (i < bizNoList.size() - 1) {
                bizNoItem += "/";
            }
        }
        jobNumberView.setText(bizNoItem);
        phoneView.setText(record.getPhoneNo());
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setListeners() {
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        picker.setOnDateTimePickListener(new DateTimePicker.OnDateTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                String time = year + "," + month + "," + day + "," + hour + "," + minute;

                // A pick that would put the end at or before the start is rejected with a toast
                // and not stored, so both fields always stay in order.
                if (!isEndAfterStart(time)) {
                    ToastUtils.show(activity, "结束时间需大于开始时间，请检查");
                    return;
                }

                if (pickTarget == START_INDEX) {
                    startTime = time;
                    startTimeView.setText(formatDateTime(startTime));
                } else {
                    endTime = time;
                    endTimeView.setText(formatDateTime(endTime));
                }
            }
        });

        // Only day, hour and minute changes are checked against the current time; a year or month
        // change alone isn't.
        picker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String data) {
            }

            @Override
            public void onMonthWheeled(int index, String data) {
            }

            @Override
            public void onDayWheeled(int index, String data) {
                syncPicker();
            }

            @Override
            public void onHourWheeled(int index, String data) {
                syncPicker();
            }

            @Override
            public void onMinuteWheeled(int index, String data) {
                syncPicker();
            }
        });
    }

    // Moves the picker back to the current time when the selection lies before it
    private void syncPicker() {
        String nowDateTime = DateUtils.getCurrentTime(timeFormat);
        int compare = DateUtils.compareTime(nowDateTime,
                currentPickerValue(), timeFormat);

        // A result of 1 from compareTime is taken to mean now is later than the selection, so the
        // picker jumps back to now and past times can't be chosen.
        if (compare == 1) {
            String[] times = nowDateTime.split(",");
            picker.setSelectedItem(Integer.parseInt(times[0]), Integer.parseInt(times[1]),
                    Integer.parseInt(times[2]), Integer.parseInt(times[3]), Integer.parseInt(times[4]));
            picker.refresh();
        }
    }

    private String currentPickerValue() {
        return picker.getSelectedYear() + "," + picker.getSelectedMonth() + "," + picker.getSelectedDay() + ","
                + picker.getSelectedHour() + "," + picker.getSelectedMinute();
    }

    private void showPinDialog() {
        pinDialog = new PinDialog(activity,
                true);
        pinDialog.setPinCallback(new PinDialog.PinCallback() {
            @Override
            public void onClickSure(Dialog dialog, StringBuilder pin) {
                StringBuilder pinContent = pin;
                // 获取公钥
                try {
                    InputStream in = null;
                    byte[] buffer = null;

                    in = activity.getAssets().open("public.key");
                    // available() sizes the buffer, trusting it to report the whole key file.
                    buffer = new byte[in.available()];
                    new DataInputStream(in).readFully(buffer);
                    in.close();

                    // The PIN is RSA-encrypted with the bundled public key and Base64-encoded
                    // without line breaks before being sent.
                    byte[] encryptPin = CryptoUtils.encrypt(pinContent.toString().getBytes(), buffer);
                    String pinEncrypt = Base64.encodeToString(encryptPin, Base64.NO_WRAP);

                    submitAuthorization(pinEncrypt);
                } catch (Exception e) {
                    ToastUtils.show(App.getInstance().getApplicationContext(), "Pin码加密失败");
                }

                dialog.dismiss();
            }

            @Override
            public void onClickCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void submitAuthorization(String loginPin) {
        // Both times are sent as "yyyy-MM-dd HH:mm:00", e.g. "2024,05,01,09,30" becomes
        // "2024-05-01 09:30:00".
        String start = formatDateTime(startTime);
        String end = formatDateTime(endTime);
        String accessPartyNo = record.getRelBizNo();
        String applicantNo = CloudBizInfo.getInstance(activity).getRelBizNo();
        showProgress(activity);

        try {
            // The progress shown above is closed in every callback; on success with a valid body
            // this screen closes and the success screen opens with the returned content.
            EmpowerApi.createAuthorization(activity, start, end, accessPartyNo, loginPin, applicantNo, new RequestCallBack() {
                @Override
                public void onFail(int code, String message) {
                    dismiss();

                    ToastUtils.show(App.getInstance().getApplicationContext(), "" + message);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    dismiss();

                    ToastUtils.show(App.getInstance().getApplicationContext(), "创建授权失败");
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    dismiss();

                    if (body.isSuccess()) {
                        AddEmpowerSuccessActivity.launch(activity, body.getContent());
                        finish();
                    } else {
                        ToastUtils.show(App.getInstance().getApplicationContext(), "" + body.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_startTime:
                pickTarget = START_INDEX;
                picker.show();
                break;
            case R.id.line_endTime:
                pickTarget = END_INDEX;
                picker.show();
                break;
            case R.id.btn_sure:
                confirm();
                break;
        }
    }


    // A comparison result of 3 means the first time is earlier than the second
    private boolean isEndAfterStart(String pickTime) {
        boolean result = false;
        // When no time has been picked on the other side yet, any pick is accepted; otherwise only
        // a start strictly earlier than the end passes.
        if (pickTarget == START_INDEX) {
            if (TextUtils.isEmpty(endTime)) {
                return true;
            }

            if (DateUtils.compareTime(pickTime, endTime, timeFormat) == 3) {
                result = true;
            }
        } else {
            if (TextUtils.isEmpty(startTime)) {
                return true;
            }

            if(DateUtils.compareTime(startTime, pickTime, timeFormat) == 3) {
                result = true;
            }
        }

        return result;
    }

    private String formatDateTime(String dateTime) {
        String[] fields = dateTime.split(",");
        // Input with fewer than five fields gives an empty string instead of an index error.
        if (fields.length < 5) {
            return "";
        }

        return fields[0] + "-" + fields[1] + "-" + fields[2] + " " + fields[3] + ":" + fields[4] + ":00";
    }

    private void confirm() {
        // Rapid repeat taps are dropped so only one PIN dialog opens.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        if (TextUtils.isEmpty(startTime)) {
            ToastUtils.show(activity, activity.getString(R.string.text_start_time_hint));
            return;
        }

        if (TextUtils.isEmpty(endTime)) {
            ToastUtils.show(activity, activity.getString(R.string.text_end_time_hint));
            return;
        }

        // A new PIN dialog is built on each confirm, so each one gets a fresh listener.
        showPinDialog();
        pinDialog.show();
    }
}

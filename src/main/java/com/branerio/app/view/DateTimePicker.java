package com.branerio.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器：年、月、日、时、分五个 NumberPicker 组成的对话框。
 * timeMode 为 -1 时只选日期。选中值以两位数字符串返回（月、日、时、分）。
 */
public class DateTimePicker {

    public interface OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String data);

        void onMonthWheeled(int index, String data);

        void onDayWheeled(int index, String data);

        void onHourWheeled(int index, String data);

        void onMinuteWheeled(int index, String data);
    }

    private final Activity activity;
    private final boolean withTime;
    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2030, endMonth = 12, endDay = 31;
    private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
    private int year, month, day, hour, minute;
    private OnDateTimePickListener pickListener;
    private OnWheelListener wheelListener;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
    private AlertDialog dialog;

    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        this.activity = activity;
        this.withTime = timeMode != -1;
        Calendar c = Calendar.getInstance();
        setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        this.pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.wheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return two(month);
    }

    public String getSelectedDay() {
        return two(day);
    }

    public String getSelectedHour() {
        return two(hour);
    }

    public String getSelectedMinute() {
        return two(minute);
    }

    public void showPicker() {
        show();
    }

    public void show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            yearPicker = add(layout);
            monthPicker = add(layout);
            dayPicker = add(layout);
            hourPicker = add(layout);
            minutePicker = add(layout);
            if (!withTime) {
                hourPicker.setVisibility(View.GONE);
                minutePicker.setVisibility(View.GONE);
            }
            dialog = new AlertDialog.Builder(activity)
                    .setView(layout)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (pickListener != null) {
                                pickListener.onDateTimePicked(getSelectedYear(), getSelectedMonth(),
                                        getSelectedDay(), getSelectedHour(), getSelectedMinute());
                            }
                        }
                    })
                    .create();
        }
        refresh();
        dialog.show();
    }

    /**
     * 按当前选中值和范围重设各列
     */
    public void refresh() {
        year = clamp(year, startYear, endYear);
        month = clamp(month, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12);
        int maxDay = daysOf(year, month);
        if (year == endYear && month == endMonth) {
            maxDay = Math.min(maxDay, endDay);
        }
        day = clamp(day, year == startYear && month == startMonth ? startDay : 1, maxDay);
        hour = clamp(hour, startHour, endHour);
        minute = clamp(minute, hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59);
        if (yearPicker == null) {
            return;
        }
        set(yearPicker, startYear, endYear, year);
        set(monthPicker, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12, month);
        set(dayPicker, year == startYear && month == startMonth ? startDay : 1, maxDay, day);
        set(hourPicker, startHour, endHour, hour);
        set(minutePicker, hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59, minute);
    }

    private NumberPicker add(LinearLayout layout) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                onWheeled(p, newVal);
            }
        });
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void onWheeled(NumberPicker p, int value) {
        int index = value - p.getMinValue();
        if (p == yearPicker) {
            year = value;
        } else if (p == monthPicker) {
            month = value;
        } else if (p == dayPicker) {
            day = value;
        } else if (p == hourPicker) {
            hour = value;
        } else {
            minute = value;
        }
        refresh();
        if (wheelListener == null) {
            return;
        }
        if (p == yearPicker) {
            wheelListener.onYearWheeled(index, getSelectedYear());
        } else if (p == monthPicker) {
            wheelListener.onMonthWheeled(index, getSelectedMonth());
        } else if (p == dayPicker) {
            wheelListener.onDayWheeled(index, getSelectedDay());
        } else if (p == hourPicker) {
            wheelListener.onHourWheeled(index, getSelectedHour());
        } else {
            wheelListener.onMinuteWheeled(index, getSelectedMinute());
        }
    }

    private static void set(NumberPicker p, int min, int max, int value) {
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String two(int v) {
        return String.format(Locale.US, "%02d", v);
    }
}

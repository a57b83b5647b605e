package com.branerio.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final String FORMAT = "yyyy.MM.dd HH:mm:ss";

    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 毫秒时间转为 yyyy.MM.dd HH:mm:ss
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat(FORMAT).format(new Date(time));
    }

    /**
     * 解析 yyyy.MM.dd HH:mm:ss，无法解析时返回 0
     */
    public static long parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 相对当前时间的显示（刚刚、n分钟、n天……）
     */
    public static String formatDisplay(Context context, long time) {
        return DateUtils.formatTimeAgo(context, time);
    }
}

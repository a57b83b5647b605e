/*
 * Static helpers that parse, validate and compare dates with SimpleDateFormat, and turn a
 * timestamp into a relative "time ago" text from its gap to System.currentTimeMillis(). Every
 * formatter is created inside the call that uses it, so calls share no state, and formatting and
 * parsing use the device's default time zone. Several relative-time methods fill localized
 * string-resource templates, read through the Context, with String.format. Where a failure is
 * caught, it becomes a fallback value such as false, 0 or an empty string.
 */
package com.branerio.app.utils;

import android.content.Context;

import cn.com.branerio.hospital.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {


    /**
     * True only when a strict yyyy.MM.dd parse succeeds and the text also splits into three
     * dot-separated parts with a four-digit year and a positive month and day. The extra checks
     * cover what the parse lets through. The parse reads only a prefix, so "2020.01.05x" parses,
     * but Integer.valueOf("05x") throws and the result is false. "20.01.05" parses as year 20 but
     * fails the length check.
     */
    public static boolean isValidDate(String str) {
        boolean isDate = true;

        // 指定日期格式为四位年.两位月份.两位日期，注意yyyy.MM.dd区分大小写
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        try {
            // 设置lenient为false.
            // 否则SimpleDateFormat会比较宽松地验证日期，比如2007.02.29会被接受，并转换成2007.03.01
            format.setLenient(false);
            format.parse(str).getTime();
            // split takes a regex, so the dot is escaped; a bare "." would match every character.
            String[] names = str.split("\\.");
            if(names.length != 3 || names[0].length() != 4){
                isDate = false;
            }else {
                int month = Integer.valueOf(names[1]);
                int day = Integer.valueOf(names[2]);
                if (month <= 0 || day <= 0) {
                    isDate = false;
                }
            }
        } catch (Exception e) {
            // 如果throw java.text.ParseException或者NullPointerException，就说明格式不对
            isDate = false;
        }

        return isDate;
    }

    /**
     * the method to count the days of two dates.
     *
     *
     * @return the days number
     */
    public static int daysBetweenMillis(Long dataBegin, Long dataEnd) {
        // Unboxes both Longs, so a null argument throws NullPointerException.
        Date date1 = new Date(dataBegin);
        Date date2 = new Date(dataEnd);
        return daysBetween(date1,date2);
    }

    /**
     * the method to count the days of two dates.
     *
     *
     * @return the days number
     */
    public static int daysBetween(Date dataBegin, Date dataEnd) {

        // Whole days are the millisecond gap divided by 86,400,000, truncated toward zero. So 36
        // hours gives 1, and an end 36 hours before the begin gives -1. Calendar days and
        // daylight-saving shifts play no part.
        return (int) ((dataEnd.getTime() - dataBegin.getTime()) / (1000 * 60 * 60 * 24));
    }


    /**
     * Uses the default lenient formatter, so unlike isValidDate an out-of-range day rolls into the
     * next month and trailing text is ignored. The result is the epoch milliseconds of local
     * midnight, or 0 when the text does not parse.
     */
    public static long parseDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        try {
            long date = sdf.parse(strDate).getTime();
            return date;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Needs the time of day down to the second; date-only text fails and gives 0.
     */
    public static long parseDateTime(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            long date = sdf.parse(strDate).getTime();
            return date;
        } catch (ParseException e) {
            return 0;
        }
    }


    /**
     * return the compact date string as "value,unit"
     *
     * @return the time string
     */
    public static String formatShortTime(Context context, long time) {
        // Returns "value,unit". Under a minute, which also covers any future timestamp, the value
        // is a fixed 1 minute. Below an hour it is whole minutes, and below a day whole hours
        // (5,400,000 ms gives "1,小时"). Later than that it becomes the day of month and the month.
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        long dis = now - time;
        if (dis < 60 * 1000) {
            sb.append("1");
            sb.append(",");
            sb.append("分钟");
        } else if (dis >= 60 * 1000 && dis < 60 * 60 * 1000) {
            sb.append(dis / (60 * 1000));
            sb.append(",");
            sb.append("分钟");
        } else if (dis >= 60 * 60 * 1000 && dis < 24 * 60 * 60 * 1000) {
            sb.append(dis / (60 * 60 * 1000));
            sb.append(",");
            sb.append("小时");
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(time);
            // Splitting the yyyy-MM-dd text on "-" puts the day at index 2 and the month at index
            // 1, so day 7 of month 3 reads "07,03月".
            String[] dateStr = fmt.format(date).split("-");
            sb.append(dateStr[2]);
            sb.append(",");
            sb.append(dateStr[1]);
            sb.append("月");
        }

        return sb.toString();
    }

    /**
     * 获取今天是几月几号
     */
    public static String getTodayMonthDay() {
        // Month first, then day, both two digits: day 7 of month 3 gives "0307".
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat fmt = new SimpleDateFormat("MMdd");
        return fmt.format(date);
    }

    /**
     * Format Date to compact time
     *
     * @return the time string
     */
    public static String formatTimeAgo(Context context, long time) {
        // Buckets by elapsed whole seconds. Under a minute it gives "just", and below an hour
        // truncated minutes (150 s gives 2). Below a day it gives either the clock time, when
        // TimeUtils.isToday accepts the date, or the day template. From one day to 365 days the
        // count is rounded, so 36 hours reads as 2 days.
        StringBuilder sb = new StringBuilder();
        Date date = new Date(time);
        long dis = System.currentTimeMillis() - time;
        // Truncation toward zero makes a timestamp up to 999 ms in the future count as 0 seconds,
        // which reads as "just".
        long disSec = dis / 1000;

        if (0 <= disSec && disSec < 60) {
            sb.append(context.getString(R.string.text_time_just));
        } else if (disSec >= 60 && disSec < 60 * 60) {
            String minute = context.getString(R.string.text_time_minute);
            sb.append(String.format(minute, disSec / 60));
        } else if (disSec >= 60 * 60 && disSec < 60 * 60 * 24) {
            if (TimeUtils.isToday(date)) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                sb.append(format.format(date));
            } else {
                String day = context.getString(R.string.text_time_day);
                // This branch covers 1 to 24 hours ago on an earlier calendar day, so it reads at
                // least 1 day.
                sb.append(String.format(day, Math.max(1L, Math.round(disSec * 1.0 / (60 * 60 * 24)))));
            }
        } else if (disSec >= 60 * 60 * 24 && disSec < 60 * 60 * 24 * 365) {
            String day = context.getString(R.string.text_time_day);
            sb.append(String.format(day, Math.round(disSec * 1.0 / (60 * 60 * 24))));
        } else {
            // Reached for gaps of 365 days or more and for timestamps at least a second in the
            // future. A real gap always rounds to 1 year or more, so the zero test only catches
            // future times under half a year ahead.
            String year = context.getString(R.string.text_time_year);
            if (Math.round(disSec * 1.0 / (60 * 60 * 24 * 365)) == 0) {
                sb.append(context.getString(R.string.text_time_just));
            } else {
                sb.append(String.format(year, Math.round(disSec * 1.0 / (60 * 60 * 24 * 365))));
            }
        }
        return sb.toString();
    }

    /**
     * Format Date to compact time
     *
     * @return the time string
     */
    public static String formatTimeAgoWithSuffix(Context context, long time) {
        // Like formatTimeAgo below a day, but with a "前" suffix and, for today, truncated hours (3
        // h 59 min gives "3小时前"). From a day on, days are rounded: 1 reads "昨天", 2 to 6 use the
        // day template, 7 reads "一周前" and more prints dd/MM/yy. Because of the rounding, 6.5 days
        // already counts as 7.
        StringBuilder sb = new StringBuilder();
        Date date = new Date(time);
        long dis = System.currentTimeMillis() - time;
        long disSec = dis / 1000;

        if (0 <= disSec && disSec < 60) {
            sb.append(context.getString(R.string.text_time_just));
        } else if (disSec >= 60 && disSec < 60 * 60) {
            String minute = context.getString(R.string.text_time_minute);
            sb.append(String.format(minute, disSec / 60));
            sb.append("前");
        } else if (disSec >= 60 * 60 && disSec < 60 * 60 * 24) {
            if (TimeUtils.isToday(date)) {
                sb.append(disSec / (60 * 60));
                sb.append("小时前");
            } else {
                String day = context.getString(R.string.text_time_day);
                sb.append(String.format(day, Math.max(1L, Math.round(disSec * 1.0 / (60 * 60 * 24)))));
                sb.append("前");
            }
        } else if (disSec >= 60 * 60 * 24) {
            long day = Math.round(disSec * 1.0 / (60 * 60 * 24));
            if (day == 1) {
                sb.append("昨天");
            } else if (day > 1 && day < 7) {
                String time_day = context.getString(R.string.text_time_day);
                sb.append(String.format(time_day, day));
                sb.append("前");
            } else if (day == 7) {
                sb.append("一周前");
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
                sb.append(format.format(date));
            }
        } else {
            String year = context.getString(R.string.text_time_year);
            if (Math.round(disSec * 1.0 / (60 * 60 * 24 * 365)) == 0) {
                sb.append(context.getString(R.string.text_time_just));
            } else {
                sb.append(String.format(year, Math.round(disSec * 1.0 / (60 * 60 * 24 * 365))));
            }
        }
        return sb.toString();
    }


    /**
     * format the date to yyyyMMdd
     *
     * @return the date string
     */
    public static String formatCompactDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date);
    }

    /**
     * format the date to yyyy.MM.dd
     *
     * @return the date string
     */
    public static String formatDotDate(long time) {
        // Any exception while formatting yields an empty string; the formatters below repeat this
        // shape.
        try{
            Date date = new Date(time);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd");
            return fmt.format(date);
        }catch (Exception e){
            //忽略
        }
        return "";
    }
    /**
     * format the date to yyyy.MM.dd HH:mm
     *
     * @return the date string
     */
    public static String formatDotDateTime(long time) {
        try{
            Date date = new Date(time);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            return fmt.format(date);
        }catch (Exception e){
            //忽略
        }
        return "";
    }

    /**
     * format the date to yyyy-MM-dd
     *
     * @return the date string
     */
    public static String formatDashDate(long time) {
        try{
            Date date = new Date(time);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            return fmt.format(date);
        }catch (Exception e){
            //忽略
        }
        return "";
    }

    /**
     * format the date to yyyy年MM月dd日
     *
     * @return the date string
     */
    public static String formatChineseDate(long time) {
        try{
            Date date = new Date(time);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
            return fmt.format(date);
        }catch (Exception e){
            //忽略
        }
        return "";
    }

    /**
     * format the date to yyyy年MM月dd日_HH时mm分ss秒
     *
     * @return the date string
     */
    public static String formatChineseDateTime(long time) {
        try{
            Date date = new Date(time);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日_HH时mm分ss秒");
            return fmt.format(date);
        }catch (Exception e){
            //忽略
        }
        return "";
    }

    /**
     * Format Date to compact time
     *
     * @return the time string
     */
    public static String formatTimeWithStyle(Context context, long time, String style) {
        // Uses raw milliseconds with truncated counts: "just", then minutes, hours, and days below
        // 7 days. From 7 days on, and for any future timestamp, it prints the date with style
        // between the parts, so "/" gives yyyy/MM/dd.
        StringBuilder sb = new StringBuilder();
        Date date = new Date(time);
        long dis = System.currentTimeMillis() - time;
        if (0 <= dis && dis < 1000 * 60) {
            sb.append(context.getString(R.string.text_time_just));
        } else if (dis >= 1000 * 60 && dis < 1000 * 60 * 60) {
            String minute = context.getString(R.string.text_time_minute);
            sb.append(String.format(minute, dis / (1000 * 60) ));
        } else if (dis >= 1000 * 60 * 60 && dis < 1000 * 60 * 60 * 24) {
            String hour = context.getString(R.string.text_time_hour);
            sb.append(String.format(hour, dis / (1000 * 60 * 60)));
        } else if (dis >= 1000 * 60 * 60 * 24 && dis < 1000 * 60 * 60 * 24 * 7) {
            String day = context.getString(R.string.text_time_day);
            sb.append(String.format(day, dis / (1000 * 60 * 60 * 24)));
        } else {
            // style is inserted unquoted, so any letters in it are read as pattern fields.
            SimpleDateFormat format = new SimpleDateFormat("yyyy" + style + "MM" + style + "dd");
            sb.append(format.format(date));
        }
        return sb.toString();
    }

    /**
     * 当前时间按给定格式输出
     */
    public static String getCurrentTime(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static String getCurrentDateTime(String format) {
        return getCurrentTime(format);
    }

    /**
     * 按给定格式比较两个时间：1 表示 time1 晚于 time2，2 表示相同，3 表示 time1 早于 time2；无法解析时返回 0
     */
    public static int compareTime(String time1, String time2, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // Both sides are parsed leniently with the same pattern, so "10:00" against "09:30"
            // with HH:mm gives 1. An invalid pattern throws from the constructor above, outside
            // this try.
            int c = sdf.parse(time1).compareTo(sdf.parse(time2));
            return c > 0 ? 1 : c == 0 ? 2 : 3;
        } catch (ParseException e) {
            return 0;
        }
    }
}

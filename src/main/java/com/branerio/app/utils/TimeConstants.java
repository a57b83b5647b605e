/*
 * Millisecond counts for common time units, built up step by step: HOUR = 60 × 60 × 1000 =
 * 3600000. TimeDef is a source-only marker annotation.
 */
package com.branerio.app.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 时间相关工具类
 */
public final class TimeConstants {

    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeDef {
    }

    public static final int MILLISECOND = 1;
    public static final int SECOND = 1000;
    public static final int MINUTE = 60000;
    public static final int HOUR = 3600000;
    public static final int DAY = 86400000;
}

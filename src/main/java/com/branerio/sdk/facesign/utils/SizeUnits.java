/*
 * Byte-size constants as powers of two: KB is 1024, MB 1,048,576 and GB 1,073,741,824, which still
 * fits in an int.
 */
package com.branerio.sdk.facesign.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SizeUnits {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeUnit {
    }

    public static final int    BYTE = 1;
    public static final int    KB   = 1 << 10;
    public static final int    MB   = 1 << 20;
    public static final int    GB   = 1 << 30;
}

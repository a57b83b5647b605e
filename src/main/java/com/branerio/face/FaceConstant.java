/*
 * Result codes for the face flow; FaceSdkManager repeats these same values.
 */
package com.branerio.face;

public class FaceConstant {
    public static final int RESULT_OK = 1;
    public static final int RESULT_VIDEO = 2;
    public static final int RESULT_CANCEL = 10003;
    public static final int RESULT_ERROR = 10004;
}

package com.branerio.sdk.facesign.view.handwriting;

/**
 * The current and the last touch point of a stroke.
 */
public class StrokePoint {

    public float x;
    public float y;
    public float lastX;
    public float lastY;
}

package com.branerio.sdk.facesign.view.handwriting.path;

/**
 * Holds two points that are stored by reference rather than copied.
 */
public class ControlPoints {
    public Point first;
    public Point second;

    public ControlPoints create(Point first, Point second) {
        this.first = first;
        this.second = second;
        return this;
    }
}

package com.branerio.sdk.facesign.view.handwriting.path;

/**
 * Holds two points that are stored by reference rather than copied.
 */
public class PointPair {
    public TimedPoint first;
    public TimedPoint second;

    public PointPair set(TimedPoint first, TimedPoint second) {
        this.first = first;
        this.second = second;
        return this;
    }
}

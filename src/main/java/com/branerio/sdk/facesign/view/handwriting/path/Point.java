package com.branerio.sdk.facesign.view.handwriting.path;

/**
 * A point that carries the time at which it was last set, in milliseconds, which is used for
 * speed.
 */
public class Point {
    public float x;
    public float y;

    public long time;

    public float distanceTo(Point c1) {
        return (float) Math.sqrt(Math.pow(c1.x - this.x, 2) + Math.pow(c1.y - this.y, 2));
    }

    public Point set(float x1, float y1) {
        this.x = x1;
        this.y = y1;
        // The time is stamped on every set, so speed depends on when set was called, not on when
        // the event happened.
        this.time = System.currentTimeMillis();
        return this;
    }

    /**
     * Gives distance per millisecond; when both points have the same time, 0/0 yields NaN and that
     * case returns 0.
     */
    public float speed(Point startPoint) {
        float s = distanceTo(startPoint) / (this.time - startPoint.time);
        // s != s is true only for NaN; a positive distance over zero time still gives Infinity.
        return s != s ? 0.0f : s;
    }

    /**
     * The stroke's bend measure used by HandWritingView: its speed since startPoint.
     */
    public float curvature(Point startPoint) {
        return speed(startPoint);
    }
}

package com.branerio.sdk.facesign.view.handwriting.path;

public class Bezier {

    public Point start;
    public Point control1;
    public Point control2;
    public Point end;

    public float getLength() {
        float length = 0;
        double px = 0;
        double py = 0;
        // Approximates arc length by summing 10 straight chords at t = 0, 0.1, ..., 1.0; it
        // slightly underestimates strongly curved segments.
        for (int i = 0; i <= 10; i++) {
            float t = i / (float) 10;
            double cx = bezierValue(t, start.x, control1.x, control2.x, end.x);
            double cy = bezierValue(t, start.y, control1.y, control2.y, end.y);
            // The first sample only seeds px/py, because no previous point exists to measure from.
            if (i > 0) {
                double a = cx - px;
                double b = cy - py;
                length += Math.sqrt(a * a + b * b);
            }
            px = cx;
            py = cy;
        }
        return length;
    }

    /**
     * Value of the cubic Bezier curve at parameter t.
     */
    public double bezierValue(float t, float p0, float p1, float p2, float p3) {
        // Bernstein form with u = 1 - t; at t = 0 it returns p0 and at t = 1 it returns p3.
        double u = 1.0 - t;
        return p0 * u * u * u + p1 * 3.0 * u * u * t + p2 * 3.0 * u * t * t + p3 * t * t * t;
    }

    /**
     * Stores the given point references without copying them, so a caller can reuse one curve
     * object and avoid allocating per segment.
     */
    public Bezier fromControlPoints(Point start, Point control1, Point control2, Point end) {
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
        return this;
    }
}

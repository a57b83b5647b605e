package com.branerio.sdk.facesign.view.handwriting.path;

/**
 * Records the drawn curves as SVG paths: a curve that continues the current path at the same width
 * extends it, any other starts a new one.
 */
public class StrokeTracker {

    private final StringBuilder paths = new StringBuilder();
    private SvgPathBuilder current = null;

    public void reset() {
        paths.setLength(0);
        current = null;
    }

    public StrokeTracker trackCurve(Bezier curve, float strokeWidth) {
        int width = Math.round(strokeWidth);
        SvgPoint start = new SvgPoint(curve.start);
        if (current == null || !start.equals(current.getLastPoint()) || width != current.getStrokeWidth()) {
            if (current != null) paths.append(current);
            current = new SvgPathBuilder(start, width);
        }
        current.cubicTo(new SvgPoint(curve.control1), new SvgPoint(curve.control2), new SvgPoint(curve.end));
        return this;
    }

    @Override
    public String toString() {
        return current == null ? paths.toString() : paths.toString() + current;
    }
}

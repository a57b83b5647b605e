package com.branerio.sdk.facesign.view.handwriting.path;

/**
 * A point of the SVG path, rounded to whole pixels; prints as "x,y".
 */
public class SvgPoint {

    final int x;
    final int y;

    public SvgPoint(Point point) {
        x = Math.round(point.x);
        y = Math.round(point.y);
    }

    private SvgPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public String toRelativeCoordinates(final SvgPoint referencePoint) {
        return new SvgPoint(x - referencePoint.x, y - referencePoint.y).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SvgPoint && ((SvgPoint) o).x == x && ((SvgPoint) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}

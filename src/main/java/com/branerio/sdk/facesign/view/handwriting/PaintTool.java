package com.branerio.sdk.facesign.view.handwriting;

import android.graphics.Path;

/**
 * A pen that turns touch points into a path.
 */
public interface PaintTool {

    Path getPath();

    void addPoint(float x, float y);

    StrokePoint getPointData();

    void setShape(Shape shape);

    boolean isDirty();

    void startStroke(float x, float y);

    void setPath(Path path);

    void lineTo(float x, float y);
}

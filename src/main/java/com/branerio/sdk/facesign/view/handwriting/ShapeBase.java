package com.branerio.sdk.facesign.view.handwriting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A shape drawn from its tool's current path; draw picks the path up, subclasses then paint it.
 */
public abstract class ShapeBase implements Shape {

    protected PaintTool tool;
    protected Path path;

    public ShapeBase(PaintTool tool) {
        this.tool = tool;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        path = tool.getPath();
    }

    public void setPaintTool(PaintTool tool) {
        this.tool = tool;
    }
}

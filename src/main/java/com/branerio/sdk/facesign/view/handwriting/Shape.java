package com.branerio.sdk.facesign.view.handwriting;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Shape {

    void draw(Canvas canvas, Paint paint);
}

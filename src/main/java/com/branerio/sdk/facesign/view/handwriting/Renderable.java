package com.branerio.sdk.facesign.view.handwriting;

import android.graphics.Canvas;

public interface Renderable {

    void draw(Canvas canvas);
}

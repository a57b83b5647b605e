/*
 * Stand-in for Huawei HMS Scan Kit's com.huawei.hms.hmsscankit.RemoteView (the camera scan view).
 * The camera is a device: the frames it "sees" are the pictures the host gives it through the
 * setting hms.camera.frame (path of an image file). While continuous scanning is on and the view is
 * resumed, each frame is decoded with ScanUtil (ZXing) and a hit goes to the OnResultCallback.
 * The torch is a flag.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.FileInputStream;
import java.io.IOException;

public class RemoteView extends FrameLayout {
    private OnResultCallback callback;
    private boolean light;
    private boolean resumed;
    private boolean scanning = true;
    private final Rect boundingBox;

    private RemoteView(Context context, Rect boundingBox) {
        super(context);
        this.boundingBox = boundingBox;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        scanFrame();
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        callback = null;
    }

    public void switchLight() {
        light = !light;
    }

    public boolean getLightStatus() {
        return light;
    }

    public void pauseContinuouslyScan() {
        scanning = false;
    }

    public void resumeContinuouslyScan() {
        scanning = true;
        scanFrame();
    }

    private void scanFrame() {
        final String frame = System.getProperty("hms.camera.frame");
        if (!resumed || !scanning || callback == null || frame == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!resumed || !scanning || callback == null) {
                    return;
                }
                Bitmap bitmap;
                try (FileInputStream in = new FileInputStream(frame)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    return;
                }
                HmsScan[] result = ScanUtil.decodeWithBitmap(getContext(), bitmap,
                        new HmsScanAnalyzerOptions.Creator().create());
                if (result.length > 0) {
                    callback.onResult(result);
                }
            }
        });
    }
}

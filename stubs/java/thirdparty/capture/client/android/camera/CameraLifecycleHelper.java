/*
 * Stand-in for the ZXing Android app's InactivityTimer as the app bundled it
 * (thirdparty.capture.client.android.camera, not served): finishes the camera screen after five
 * minutes without a resume.
 */
package thirdparty.capture.client.android.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class CameraLifecycleHelper {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public CameraLifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void pause() {
        handler.removeCallbacks(finisher);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}

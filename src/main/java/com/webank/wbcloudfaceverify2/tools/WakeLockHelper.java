package com.webank.wbcloudfaceverify2.tools;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a page of the verification is shown, for at most the given time in
 * milliseconds.
 */
public class WakeLockHelper {
    private final long timeout;
    private PowerManager.WakeLock wakeLock;

    public WakeLockHelper(int timeout) {
        this.timeout = timeout;
    }

    @SuppressWarnings("deprecation")
    public void acquire2(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "wbcf:verify");
        }
        wakeLock.acquire(timeout);
    }

    public void release2() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}

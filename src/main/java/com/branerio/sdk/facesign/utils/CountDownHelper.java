/*
 * Extends CountDownTimer so that ticks and completion are passed on to an optional listener and
 * callers can ask whether the countdown is in progress.
 */
package com.branerio.sdk.facesign.utils;

import android.os.CountDownTimer;

public class CountDownHelper extends CountDownTimer {

    public interface CountDownListener {
        void onTick2(long millisUntilFinished);
        void onFinish();

    }

    private CountDownListener listener;

    /**
     * Becomes true on the first tick, not on start(), and false after onFinish; cancel() does not
     * touch it.
     */
    private boolean running = false;

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public CountDownListener getListener() {
        return listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * May be set or replaced at any time; ticks that arrive while it is null are dropped.
     */
    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        if (null != listener) {
            listener.onFinish();
        }
        running = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        running = true;
        if (null != listener) {
            listener.onTick2(millisUntilFinished);
        }

    }
}

// Stand-in for com.webank.normal.thread.ThreadOperate of the WeBank face SDK (no registry serves it).
// Runs work on the main looper, optionally delayed, or on a worker thread with the result handed back on the main looper.
package com.webank.normal.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadOperate {
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            UI.post(r);
        }
    }

    public static void runOnUiThreadDelay(Runnable r, long delayMillis) {
        UI.postDelayed(r, delayMillis);
    }

    public static <T> void runOnSubThread(final Callable<T> task, final UiThreadCallback<T> callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = task.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final T r = result;
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.b(r);
                    }
                });
            }
        });
    }

    public interface UiThreadCallback<T> {
        void b(T result);
    }
}

/*
 * Counts down a fixed duration, calling onTick about once per interval and onFinish once the
 * deadline passes, all driven by one Handler that keeps re-posting message 1 to itself. start
 * turns the duration into an absolute stop time on the elapsedRealtime clock, and each message
 * works out the time left from that stop time. cancel sets a flag and removes pending messages;
 * start, cancel and the handler body all lock the timer object, so a cancel cannot interleave with
 * a tick.
 */
package com.webank.wbcloudfaceverify2.tools;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时器
 */
public abstract class CountDownTimer2 {

    /**
     * 总时长和倒计时间隔（毫秒）。
     */
    private final long millisInFuture;
    private final long countdownInterval;
    private long stopTime; // 停止时刻(毫秒) = 开始时刻 + 总时长
    private boolean cancelled = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer2.this) {
                if (cancelled) { // 已取消则不再处理
                    return;
                }

                final long millisLeft = stopTime - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countdownInterval) {  // 剩余时间不足一个间隔，不再 tick
                    // Waits out the remainder without a tick: with 300 ms left and a 1000 ms
                    // interval, the next message arrives at the deadline and calls onFinish.
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // 扣除 onTick 的耗时
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

                    // 如果已落后当前 countdownInterval，则跳过 N 帧执行下一个 tick
                    while (delay < 0) {
                        // Example with a 1000 ms interval and an onTick that took 2500 ms: delay
                        // starts at -1500, becomes -500, then 500, so two ticks are skipped.
                        delay += countdownInterval;
                    }

                    // 安排下一次 tick
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    /**
     * 构造CountDownTimer对象，传入总时长和倒计时间隔。
     *
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 倒计时间隔
     */
    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public abstract void onTick(long millisInFuture);

    public final synchronized CountDownTimer2 start() {
        cancelled = false;

        if (millisInFuture <= 0) { // 总时长不大于0时直接结束
            onFinish();
            return this;
        }

        // 停止时刻 = 系统启动至今的毫秒数 + 总时长
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));

        return this;
    }

    public abstract void onFinish();

}

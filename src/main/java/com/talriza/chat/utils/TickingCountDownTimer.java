/*
 * Counts down to a fixed stop time on the elapsed-realtime clock. It calls onTick right after
 * start and then about once per interval, and calls onFinish once no time is left. A Handler built
 * on the constructing thread's Looper delivers the ticks, so the timer must be made on a thread
 * that has a Looper. cancel, start and each tick synchronize on the instance.
 */
package com.talriza.chat.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class TickingCountDownTimer {
    private long millisInFuture;
    private final long countDownInterval;
    private long stopTimeMillis;

    public TickingCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        this.isCancelled = true;
        this.handler.removeMessages(1);
    }

    /**
     * Read only by start, so a change applies from the next start.
     */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public final synchronized TickingCountDownTimer start() {
        this.isCancelled = false;
        this.handler.removeMessages(1);
        // A non-positive duration finishes at once inside start, with no tick.
        if (this.millisInFuture <= 0) {
            this.onFinish();
            return this;
        } else {
            this.stopTimeMillis = SystemClock.elapsedRealtime() + this.millisInFuture;
            this.handler.sendMessage(this.handler.obtainMessage(1));
            return this;
        }
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private boolean isCancelled = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (TickingCountDownTimer.this) {
                // Set by cancel; this also drops a tick whose message was already being handled
                // when removeMessages ran.
                if (TickingCountDownTimer.this.isCancelled) {
                    return;
                }
                final long millisLeft = TickingCountDownTimer.this.stopTimeMillis - SystemClock.elapsedRealtime();
                new StringBuilder().append("millisLeft = ").append(millisLeft);
                if (millisLeft <= 0) {
                    TickingCountDownTimer.this.onFinish();
                } else {
                    long delayMillis = SystemClock.elapsedRealtime();
                    TickingCountDownTimer.this.onTick(millisLeft);
                    // The next tick keeps to the interval after subtracting onTick's own time, and
                    // missed beats are skipped. With an interval of 1000, a 300 ms onTick gives
                    // 700, and a 2500 ms one gives -1500, raised to 500. The delay is then capped
                    // at the time left, e.g. 400.
                    delayMillis = TickingCountDownTimer.this.countDownInterval + delayMillis - SystemClock.elapsedRealtime();
                    while (delayMillis < 0) delayMillis += TickingCountDownTimer.this.countDownInterval;
                    delayMillis = Math.min(delayMillis, TickingCountDownTimer.this.stopTimeMillis - SystemClock.elapsedRealtime());
                    sendMessageDelayed(obtainMessage(1), delayMillis);
                }
            }
        }
    };
}

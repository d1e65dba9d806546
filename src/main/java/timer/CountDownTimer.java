/*
 * Counts down on a Handler by reposting one message, calling onTick until the elapsed-realtime
 * deadline passes and then onFinish once. start() sets the deadline and posts the first message.
 * cancel() sets a flag and removes pending messages, under the same lock handleMessage takes.
 */
package timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
  private final long millisInFuture;     // 总共    毫秒
  private final long countDownInterval;  // 回调间隔/毫秒
  private boolean cancelled = false;
  private long stopTimeInFuture;
  /**
   * Created with no Looper argument, so it uses the Looper of the thread that constructs the
   * timer.
   */
  private final Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      synchronized (CountDownTimer.this) {
        if (cancelled) {
          return;
        }
        final long tick = stopTimeInFuture - SystemClock.elapsedRealtime();
        if (tick <= 0) {
          onFinish(); //倒计时结束
          return;
        }
        final long lastTickStart = SystemClock.elapsedRealtime();
        onTick(tick);
        final long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
        long delay;
        if (tick < countDownInterval) {
          // With less than one interval left, the next message aims at the deadline itself: 300ms
          // left and a 50ms onTick give a 250ms delay.
          delay = tick - lastTickDuration;
          if (delay < 0) {
            delay = 0;
          }
        } else {
          // The time onTick took is subtracted, and whole intervals are added back on overrun: an
          // interval of 1000 and a 1500ms onTick give -500, then 500.
          delay = countDownInterval - lastTickDuration;
          while (delay < 0) {
            delay += countDownInterval;
          }
        }
        sendMessageDelayed(obtainMessage(1), delay);
      }
    }
  };

  public CountDownTimer(long millisInFuture, long countDownInterval) {
    this.millisInFuture = millisInFuture;
    this.countDownInterval = countDownInterval;
  }

  public final synchronized void cancel() {
    cancelled = true;
    handler.removeMessages(1);
  }

  public abstract void onTick(long millisUntilFinished);

  public abstract void onFinish();

  public final synchronized CountDownTimer start() {
    cancelled = false;
    if (millisInFuture <= 0) {
      onFinish();
      return this;
    }
    stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
    handler.sendMessage(handler.obtainMessage(1));
    return this;
  }
}

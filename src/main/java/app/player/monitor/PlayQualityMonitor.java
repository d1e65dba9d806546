/*
 * Times video start-up from ExoPlayer state callbacks. If the first buffering outlasts a time
 * budget, it fetches a fallback Quality from VideoQualityManager and, when the subclass's
 * isQualityAllowed rejects it, tags it with log data and passes it to isPreloaded. startVideo
 * resets the per-video state and sets the budget: the manager's buffer time on the first call and
 * 0 after that, so only the first video ever gets a timer. The lifecycle observer pauses the
 * countdown on ON_PAUSE, resumes it on ON_RESUME, and cancels it on ON_DESTROY. All progress text
 * is written through setUrl.
 */
package app.player.monitor;

import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import quality2.VideoQualityManager;

public abstract class PlayQualityMonitor implements Player.EventListener {

    /**
     * elapsedRealtime at which the current timer started, used on pause to measure how much of the
     * budget was spent.
     */
    private AtomicLong startTime = new AtomicLong();
    /**
     * elapsedRealtime at which start-up buffering began, where 0 means no start is pending.
     */
    private AtomicLong playStartTime = new AtomicLong(0);
    /**
     * Remaining budget in ms; Integer.MIN_VALUE marks that startVideo has not run yet.
     */
    private AtomicLong remainingTime = new AtomicLong(Integer.MIN_VALUE);
    private String videoId;
    private Disposable timeoutDisposable;
    /**
     * Counts buffering starts since startVideo; a timer is scheduled only while it is still 0.
     */
    private int bufferCount = 0;

    public PlayQualityMonitor(LifecycleOwner owner) {
        observeLifecycle(owner);
    }

    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
                // Subtracts the time spent: with a 3000 ms budget, a start at 10000 and a pause at
                // 11200, 3000 - 11200 + 10000 leaves 1800 for resume.
                remainingTime.set(remainingTime.get() - SystemClock.elapsedRealtime() + startTime.get());
            }
            cancelTimeout();
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // 执行中恢复
            if (playStartTime.get() > 0) {
                // scheduleTimeout still returns early if the remaining budget has reached 0 or
                // less.
                scheduleTimeout();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            cancelTimeout();
        }
    }

    private void checkQualitySwitch() {
        VideoQualityManager.getInstance().setUrl("起播超时:开始判断是否要切换清晰度/提示切换清晰度");
        Quality quality = VideoQualityManager.getInstance().getFallbackQuality();
        // 不支持该清晰度类型才切换
        if (!isQualityAllowed(quality)) {
            // Switch type 1, the video id and the buffer time are set before the quality is passed
            // on.
            quality.setLogSwitchType(1);
            quality.setLogVideoId(videoId);
            quality.setLogBufferTime(VideoQualityManager.getInstance().getBufferTime());
            VideoQualityManager.getInstance().isPreloaded(quality);
        }
    }

    /**
     * Synchronized because lifecycle and player callbacks both call it. It returns without
     * scheduling when auto switch is off, when the budget is not positive, or when a live timer
     * exists, so timers never stack.
     */
    private synchronized void scheduleTimeout() {
        //判断对于下发起播时间耗时结果是否需要定时调度
        long forStartTime = remainingTime.get();
        if (VideoQualityManager.getInstance().isAutoSwitch()) {
            if (forStartTime <= 0) {
                return;
            }
            if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
                return;
            }

            long now = SystemClock.elapsedRealtime();
            // Recorded before subscribing so that a pause can compute the elapsed share.
            startTime.set(now);
            // Observable.timer emits on RxJava's computation scheduler by default, so
            // checkQualitySwitch runs off the calling thread.
            Observable.timer(forStartTime, TimeUnit.MILLISECONDS)
                    .take(1)
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Runs during subscribe(), so timeoutDisposable is set before
                            // scheduleTimeout returns.
                            timeoutDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            checkQualitySwitch();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    private void cancelTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        // Clearing the reference lets scheduleTimeout and the pause check treat the timer as gone.
        timeoutDisposable = null;
    }

    public void startVideo(AfVideoInfo videoInfo) {
        videoId = videoInfo == null ? "null" : videoInfo.vid;
        bufferCount = 0;
        playStartTime.set(0);
        if (remainingTime.get() == Integer.MIN_VALUE) { // 初始化
            // For example, a buffer time of 2000 gives the first video a 2000 ms budget; each
            // later call sets 0, which blocks scheduling.
            remainingTime.set(VideoQualityManager.getInstance().getBufferTime());
        } else {
            remainingTime.set(0);
        }
        //开启清晰度调度
        VideoQualityManager.getInstance().getQualityScore(videoInfo);
        // Drops any timer left from the previous video.
        cancelTimeout();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        //player开始缓冲
        if (playbackState == 2 && playWhenReady && playStartTime.compareAndSet(0, SystemClock.elapsedRealtime())) {
            if (bufferCount == 0) {
                scheduleTimeout();
            }
            logBufferCount(++bufferCount);
        }
        //player缓冲准备完成
        if (playbackState == 3 && playWhenReady) {
            if (playStartTime.get() > 0) {
                VideoQualityManager.getInstance().setUrl("起播花费:" + (SystemClock.elapsedRealtime() - playStartTime.get()));
            }
            cancelTimeout();
            playStartTime.set(0);
            // Zeroing the budget keeps later rebuffering in the same video from scheduling a
            // timer.
            remainingTime.set(0);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    /**
     * Returning false for the fallback quality triggers the switch path in checkQualitySwitch.
     */
    public abstract boolean isQualityAllowed(Quality prefetchInfo);

    private void observeLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleEvent);
    }

    public void logBufferCount(int count) {
        VideoQualityManager.getInstance().setUrl("缓冲计数:" + count);
    }
}

/*
 * Adapts the download engine's DownloadListener to four task-level hooks that subclasses
 * implement. Some engine callbacks are forwarded to one BreakpointListener helper, which reports
 * back through the Callback2 methods here, and those call the abstract hooks. The other engine
 * callbacks do nothing here. Every task that uses this listener shares the same helper.
 */
package app.download.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

import download.breakpoint.BreakpointListener;

/**
 * Turns the download engine's many callbacks into a few task-level ones, with the per-task record
 * kept by {@link BreakpointListener}:
 * start (fresh record) -> connected(task, info); resume from the beginning -> onRetry (only when
 * the task had already started); each connection -> onConnected(task, blockCount, offset, total);
 * fetched bytes -> onProgress(task, offset, total); end -> taskEnd(task, cause, realCause, info).
 */
public abstract class BaseDownloadListener implements DownloadListener, BreakpointListener.Callback2 {

    /**
     * Created once per listener instance, so its per-task records feed every Callback2 report this
     * object receives.
     */
    private final BreakpointListener assist;

    /**
     * Registers this object as the helper's Callback2 receiver before any engine event can arrive.
     */
    public BaseDownloadListener() {
        this.assist = new BreakpointListener();
        this.assist.setCallback(this);
    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {
        // Creates and attaches a fresh record for the task; reported through onCancel below.
        assist.taskCancel(task);
    }

    /**
     * The trial, connect-start and fetch-start/end callbacks are not passed on; a subclass
     * overrides them if it needs them.
     */
    @Override
    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
    }

    /**
     * Both the saved info and the cause go to the helper, but only the cause reaches onRetry.
     */
    @Override
    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
        assist.resumeFailed(task, info, cause);
    }

    /**
     * A resume from a breakpoint hands the saved info to the helper.
     */
    @Override
    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
        assist.connected(task, info);
    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    /**
     * Fires per block once its response has arrived, not at connectStart, so onConnected follows a
     * real connection.
     */
    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        assist.taskStart(task);
    }

    @Override
    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
    }

    /**
     * The block index is dropped, so progress is counted per task rather than per block.
     */
    @Override
    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        assist.progress(task, increaseBytes);
    }

    @Override
    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
    }

    /**
     * The two-argument engine end goes to the helper, which adds its record and returns through
     * onTaskEnd.
     */
    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
        assist.taskEnd(task, cause, realCause);
    }

    @Override
    public void onStart(DownloadTask task, int blockCount, long progress, long totalBytes) {
        onConnected(task, blockCount, progress, totalBytes);
    }

    @Override
    public void onResumeFailed(DownloadTask task, ResumeFailedCause causes) {
        onRetry(task, causes);
    }

    @Override
    public void onTaskEnd(DownloadTask task, EndCause endCause, Exception realCause, BreakpointListener.Info info) {
        taskEnd(task, endCause, realCause, info);
    }

    /**
     * The helper's onCancel is reported to subclasses as connected, carrying the record made at
     * taskStart.
     */
    @Override
    public void onCancel(DownloadTask task, BreakpointListener.Info info) {
        connected(task, info);
    }

    public abstract void connected(@NonNull DownloadTask task, @NonNull BreakpointListener.Info info);

    public abstract void onConnected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength);

    public abstract void onRetry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause);

    /**
     * info is the helper's record for this task, not the engine's BreakpointInfo.
     */
    public abstract void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                 @Nullable Exception realCause, @NonNull BreakpointListener.Info info);
}
